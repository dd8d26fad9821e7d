package app.ads;

/**
 * Posted on the EventBus when the user returns to HomeActivity, so it can show the relive ad.
 */
public class ReliveAdEvent {
}
