package app.graphics;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

/**
 * Factory that builds a {@link DefaultUserAgentPublisher} from the container's LibraryVersion set
 * and the shared GlobalLibraryVersionRegistrar instance.
 */
public final class ComponentRegistrar implements ComponentFactory {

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
    public Object create(ComponentContainer it) {
        // LibraryVersion and the publisher's constructor are package-private in firebase-common,
        // so the library's own factory for the component builds it (setOf(LibraryVersion.class)
        // and GlobalLibraryVersionRegistrar.getInstance()).
        return DefaultUserAgentPublisher.component().getFactory().create(it);
    }
}
