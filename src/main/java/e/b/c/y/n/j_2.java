package e.b.c.y.n;

import e.b.c.t;
import e.b.c.v;
import e.b.c.w;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for {@link Date}. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
public final class j_2 extends v<Date> {
    public static final w b_3 = new w() {
        @Override
        public <T> v<T> b(e.b.c.f_2 gson, e.b.c.z.a<T> typeToken) {
            // Only an exact match on java.sql.Date gets this adapter; subclasses get null.
            return typeToken.getRawType() == Date.class ? (v<T>) new j_2() : null;
        }
    };

    /**
     * Month names come from the default locale at creation, so text written under one locale may
     * fail to parse under another.
     */
    private final DateFormat a = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public synchronized Date b(e.b.c.a0.a in) throws IOException {
        if (in.g0() == e.b.c.a0.b.NULL) {
            in.V();
            return null;
        }
        try {
            java.util.Date utilDate = a.parse(in.d0());
            // Only the millisecond instant of the parse is kept; the pattern has no time fields,
            // so the time of day is midnight in the default zone.
            return new Date(utilDate.getTime());
        } catch (ParseException e) {
            throw new t(e);
        }
    }

    @Override
    public synchronized void d(e.b.c.a0.c out, Date value) throws IOException {
        out.j0(value == null ? null : a.format(value));
    }
}
