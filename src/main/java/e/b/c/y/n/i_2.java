/*
 * Builds a reflective adapter for object types. e walks the class and then each superclass, keeps
 * fields that pass the exclusion check, and binds each JSON name to a c object that reads or
 * writes that field through an adapter chosen when the binding is made. b pairs the resulting
 * name-to-binding map with a constructor from a_4 and returns a b adapter. That adapter reads a
 * JSON object into a new instance and writes an instance's writable bindings out as an object.
 */
package e.b.c.y.n;

import e.b.c.t;
import e.b.c.v;
import e.b.c.w;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Type adapter factory that reflects over the fields of a class.
 */
public final class i_2 implements w {

    private final e.b.c.y.c a_4;
    private final e.b.c.e_2 b_3;
    private final e.b.c.y.d_2 c;
    private final d_2 d;
    private final e.b.c.y.o.b e_3 = e.b.c.y.o.b.a();

    public i_2(e.b.c.y.c constructorConstructor,
               e.b.c.e_2 fieldNamingPolicy, e.b.c.y.d_2 excluder, d_2 jsonAdapterFactory) {
        this.a_4 = constructorConstructor;
        this.b_3 = fieldNamingPolicy;
        this.c = excluder;
        this.d = jsonAdapterFactory;
    }

    /**
     * A field is kept for a direction only when the excluder rejects neither its type nor the
     * field itself; e asks about writing and reading separately.
     */
    public boolean c(Field f, boolean serialize) {
        return d(f, serialize, c);
    }

    static boolean d(Field f, boolean serialize, e.b.c.y.d_2 excluder) {
        return !excluder.d(f.getType(), serialize) && !excluder.g(f, serialize);
    }

    /**
     * Without the annotation, the name comes from b_3. With it, the annotation's value comes first
     * and each alternate follows, so index 0 is always the name used for writing.
     */
    private List<String> f(Field f) {
        e.b.c.x.c annotation = f.getAnnotation(e.b.c.x.c.class);
        if (annotation == null) {
            String name = b_3.a(f);
            return Collections.singletonList(name);
        }

        String serializedName = annotation.value();
        String[] alternates = annotation.alternate();
        if (alternates.length == 0) {
            return Collections.singletonList(serializedName);
        }

        List<String> fieldNames = new ArrayList<String>(alternates.length + 1);
        fieldNames.add(serializedName);
        for (String alternate : alternates) {
            fieldNames.add(alternate);
        }
        return fieldNames;
    }

    @Override
    public <T> v<T> b(final e.b.c.f_2 gson, e.b.c.z.a<T> type) {
        Class<? super T> raw = type.getRawType();

        // Types not assignable to Object, namely primitives, return null so that another factory
        // can handle them.
        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        e.b.c.y.i_2<T> constructor = a_4.a(type);
        return new b<T>(constructor, e(gson, type, raw));
    }

    private c a(
            final e.b.c.f_2 context, final Field field, final String name,
            final e.b.c.z.a<?> fieldType, boolean serialize, boolean deserialize) {
        // Computed once per binding; the reader uses it to decide whether a null result may be
        // stored.
        final boolean isPrimitive = e.b.c.y.k_2.a(fieldType.getRawType());

        e.b.c.x.b annotation = field.getAnnotation(e.b.c.x.b.class);
        v<?> mapped = null;
        if (annotation != null) {
            // An annotated field gets its adapter from d. If d returns null, the field falls back
            // to the adapter gson resolves for its type.
            mapped = d.a(a_4, context, fieldType, annotation);
        }
        final boolean jsonAdapterPresent = mapped != null;
        if (mapped == null) mapped = context.k(fieldType);

        final v<Object> typeAdapter = (v<Object>) mapped;
        return new c(name, serialize, deserialize) {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override void b(e.b.c.a0.c out, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // An adapter taken from the annotation is used as it is; otherwise the field's
                // adapter is wrapped in m together with the context and the field's declared type.
                v t = jsonAdapterPresent ? typeAdapter
                        : new m(context, typeAdapter, fieldType.getType());
                t.d(out, fieldValue);
            }
            @Override void a(e.b.c.a0.a reader, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = typeAdapter.b(reader);
                // A null read into a field whose isPrimitive flag is set is not stored, so the
                // field keeps its current value instead of the reflective set throwing.
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }
            @Override public boolean c(Object value) throws IOException, IllegalAccessException {
                // Bindings not marked for writing are never written, and a field whose value is
                // the object itself is skipped, which keeps writing from recursing into the same
                // instance.
                if (!b) return false;
                Object fieldValue = field.get(value);
                return fieldValue != value;
            }
        };
    }

    private Map<String, c> e(e.b.c.f_2 context, e.b.c.z.a<?> type, Class<?> raw) {
        // LinkedHashMap keeps declaration order with subclass fields before superclass fields, and
        // b writes in that order. Interfaces have no fields to bind and yield an empty map.
        Map<String, c> result = new LinkedHashMap<>();
        if (raw.isInterface()) {
            return result;
        }

        Type declaredType = type.getType();
        while (raw != Object.class) {
            Field[] fields = raw.getDeclaredFields();
            for (Field field : fields) {
                boolean serialize = c(field, true);
                boolean deserialize = c(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                e_3.b(field);
                Type fieldType = e.b.c.y.b.p(type.getType(), raw, field.getGenericType());
                List<String> fieldNames = f(field);
                c previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    // Alternate names are read-only: a field with value "a" and alternates "b" and
                    // "c" is written as "a" but is filled from any of the three when reading.
                    if (i != 0) serialize = false; // only serialize the default name
                    c boundField = a(context, field, name,
                            e.b.c.z.a.get(fieldType), serialize, deserialize);
                    // put returns the binding already held under that name, and previous records
                    // the first clash for this field. A clash with a field from this class, from a
                    // subclass, or among the field's own names ends in IllegalArgumentException.
                    c replaced = result.put(name, boundField);
                    if (previous == null) previous = replaced;
                }
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType
                            + " declares multiple JSON fields named " + previous.a);
                }
            }
            // Moves to the superclass, building its token with p from the current type, class and
            // generic superclass; the loop stops at Object, whose fields are never bound.
            type = e.b.c.z.a.get(e.b.c.y.b.p(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    /**
     * One JSON name bound to one field: a is the name, b says whether it is written and c says
     * whether it is read.
     */
    static abstract class c {
        final String a;
        final boolean b;
        final boolean c;

        protected c(String name, boolean serialized, boolean deserialized) {
            this.a = name;
            this.b = serialized;
            this.c = deserialized;
        }
        abstract boolean c(Object value) throws IOException, IllegalAccessException;
        abstract void b(e.b.c.a0.c writer, Object value)
                throws IOException, IllegalAccessException;
        abstract void a(e.b.c.a0.a reader, Object value)
                throws IOException, IllegalAccessException;
    }

    public static final class b<T> extends v<T> {
        private final e.b.c.y.i_2<T> a;
        private final Map<String, c> b_3;

        b(e.b.c.y.i_2<T> objectConstructor, Map<String, c> boundFields) {
            this.a = objectConstructor;
            this.b_3 = boundFields;
        }

        @Override public T b(e.b.c.a0.a in) throws IOException {
            // A JSON null yields null without constructing an instance.
            if (in.g0() == e.b.c.a0.b.NULL) {
                in.V();
                return null;
            }

            T instance = a.construct();

            try {
                in.c();

                while (in.v()) {
                    String name = in.Q();
                    c field = b_3.get(name);
                    // Unknown names and names bound only for writing go to in.w0() instead of a
                    // field, so they set nothing on the instance.
                    if (field == null || !field.c) {
                        in.w0();
                    } else {
                        field.a(in, instance);
                    }
                }
            } catch (IllegalStateException e) {
                // IllegalStateException from the reader is rethrown wrapped in t.
                throw new t(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            in.o();
            return instance;
        }

        @Override public void d(e.b.c.a0.c out, T value) throws IOException {
            // A null value goes through out.F(). Otherwise the object is framed by out.f() and
            // out.o(), and each writable field's name is emitted before its value.
            if (value == null) {
                out.F();
                return;
            }

            out.f();
            try {
                for (c boundField : b_3.values()) {
                    if (boundField.c(value)) {
                        out.B(boundField.a);
                        boundField.b(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            out.o();
        }
    }
}
