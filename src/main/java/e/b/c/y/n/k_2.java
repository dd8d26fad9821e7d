package e.b.c.y.n;

import e.b.c.t;
import e.b.c.v;
import e.b.c.w;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for {@link Time}. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
public final class k_2 extends v<Time> {
    public static final w b_3 = new w() {
        @Override
        public <T> v<T> b(e.b.c.f_2 gson, e.b.c.z.a<T> typeToken) {
            // Only an exact match on java.sql.Time gets this adapter; subclasses get null.
            return typeToken.getRawType() == Time.class ? (v<T>) new k_2() : null;
        }
    };

    /**
     * 12-hour clock, so the AM/PM marker is what tells morning from evening. A parse has no date
     * fields, so the result falls on the epoch day in the default zone.
     */
    private final DateFormat a = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public synchronized Time b(e.b.c.a0.a in) throws IOException {
        if (in.g0() == e.b.c.a0.b.NULL) {
            in.V();
            return null;
        }
        try {
            Date date = a.parse(in.d0());
            return new Time(date.getTime());
        } catch (ParseException e) {
            throw new t(e);
        }
    }

    @Override
    public synchronized void d(e.b.c.a0.c out, Time value) throws IOException {
        out.j0(value == null ? null : a.format(value));
    }
}
