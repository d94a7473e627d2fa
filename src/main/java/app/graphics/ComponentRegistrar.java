package app.graphics;

import java.util.Set;

import w4.b_2;
import w4.d_2;
import w4.t_2;

/**
 * Factory that builds an {@link o5.b_2} from the container's {@link o5.d_2} set and the shared
 * {@link o5.c_2} instance.
 */
public final class ComponentRegistrar implements d_2 {

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public final static ComponentRegistrar INSTANCE = new ComponentRegistrar();

    /**
     * A null argument is appended as the text "null".
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    @Override
    public Object a(b_2 it) {
        // Throws ClassCastException unless the argument is a t_2.
        Set set = ((t_2) it).c(o5.d_2.class);
        // lazily created shared instance, double-checked under the class lock
        o5.c_2 shared = o5.c_2.b;
        if (shared == null) {
            synchronized (o5.c_2.class) {
                shared = o5.c_2.b;
                if (shared == null) {
                    shared = new o5.c_2();
                    o5.c_2.b = shared;
                }
            }
        }
        return new o5.b_2(set, shared);
    }
}
