/*
 * Turns a tree-style serializer s and deserializer k_2 into the streaming adapter type v. Reading
 * parses the input into a tree and hands it to the deserializer, and writing asks the serializer
 * for a tree and streams it out. If either side is missing, that direction goes to a delegate
 * adapter fetched once from gson. The nested factory c makes an l_2 for each type it matches and
 * passes itself as skipPast, which e hands to gson's m along with the token.
 */
package e.b.c.y.n;

import e.b.c.r;
import e.b.c.s;
import e.b.c.v;
import e.b.c.w;

import java.io.IOException;

/**
 * Adapts a tree-style serializer/deserializer as a streaming adapter. Since the
 * tree adapter may be serialization-only or deserialization-only, this class
 * has a facility to lookup a delegate type adapter on demand.
 */
public final class l_2<T> extends v<T> {
    private final s<T> a_4;
    private final e.b.c.k_2<T> b;
    final e.b.c.f_2 c;
    private final e.b.c.z.a<T> d;
    private final w e_3;
    private final b f = new b();

    /**
     * The delegate is created lazily on first use.
     */
    private v<T> g;

    public l_2(s<T> serializer, e.b.c.k_2<T> deserializer,
               e.b.c.f_2 gson, e.b.c.z.a<T> typeToken, w skipPast) {
        this.a_4 = serializer;
        this.b = deserializer;
        this.c = gson;
        this.d = typeToken;
        this.e_3 = skipPast;
    }

    @Override public T b(e.b.c.a0.a in) throws IOException {
        // With no deserializer, reading goes entirely to the delegate. Otherwise, when parsed.i()
        // returns true, null is returned without calling the deserializer.
        if (b == null) {
            return e().b(in);
        }

        e.b.c.l_2 parsed = e.b.c.y.l_2.a(in);
        if (parsed.i()) return null;
        return b.a(parsed, d.getType(), f);
    }

    @Override public void d(e.b.c.a0.c out, T value) throws IOException {
        if (a_4 == null) {
            e().d(out, value);
            return;
        }

        // A null value goes through out.F() and never reaches the serializer.
        if (value == null) {
            out.F();
            return;
        }

        e.b.c.l_2 tree = a_4.serialize(
                value, d.getType(), f);
        e.b.c.y.l_2.b(tree, out);
    }

    /**
     * The delegate is fetched through c.m with the skip factory and the token only on first need,
     * then kept in g for reuse.
     */
    private v<T> e() {
        v<T> delegate = g;
        return delegate != null
                ? delegate
                : (g = c.m(e_3, d));
    }

    /**
     * Returns a new factory that will match each type against {@code exactType}.
     */
    public static w f(e.b.c.z.a<?> exactType, Object typeAdapter) {
        // A token for a plain class has getType equal to getRawType, so matchRawType is true. A
        // parameterized token, such as one for a list of strings, differs from its raw type and so
        // matches only exactly.
        boolean matchRawType = exactType.getType() == exactType.getRawType();
        return new c(typeAdapter, exactType, matchRawType, null);
    }

    private final class b implements r, e.b.c.j_2 {
    }

    private static final class c implements w {
        private final s<?> d;
        private final e.b.c.k_2<?> e_3;
        private final e.b.c.z.a<?> a_4;
        private final boolean b;
        private final Class<?> c;

        c(Object typeAdapter, e.b.c.z.a<?> typeToken, boolean matchRawType, Class<?> hierarchyType) {
            d = typeAdapter instanceof s
                    ? (s<?>) typeAdapter : null;
            e_3 = typeAdapter instanceof e.b.c.k_2
                    ? (e.b.c.k_2<?>) typeAdapter : null;
            // The check passes only when typeAdapter implements s, k_2 or both. Whichever side
            // stays null falls back to the delegate later.
            e.b.c.y.a.a(d != null || e_3 != null);
            this.a_4 = typeToken;
            this.b = matchRawType;
            this.c = hierarchyType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> v<T> b(e.b.c.f_2 gson, e.b.c.z.a<T> type) {
            // With a token, a type matches on an equal token, or, when b is set, on a raw class
            // equal to the token's type. Without a token, any subtype of c matches. f always
            // supplies a token and a null c.
            boolean matches = a_4 != null
                    ? a_4.equals(type) || b && a_4.getType() == type.getRawType()
                    : c.isAssignableFrom(type.getRawType());
            // The new adapter receives this factory as its skip factory.
            return matches
                    ? new l_2<T>(
                    (s<T>) d, (e.b.c.k_2<T>) e_3, gson, type, this)
                    : null;
        }
    }
}
