// Stands in for Expo's AnyTypeProvider (expo.modules.kotlin.types.AnyTypeProvider): the shared cache of argument types, keyed by class and nullability.
package expo.modules.kotlin.types;

import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class AnyTypeProvider {
    public static final AnyTypeProvider INSTANCE = new AnyTypeProvider();
    private final Map<Pair<KClass<?>, Boolean>, AnyType> typesMap = new HashMap<>();

    private AnyTypeProvider() {
        KClass<?> string = Reflection.getOrCreateKotlinClass(String.class);
        typesMap.put(new Pair<>(string, false), new AnyType(new LazyKType(string, false, () -> Reflection.typeOf(String.class))));
    }

    public Map<Pair<KClass<?>, Boolean>, AnyType> getTypesMap() {
        return typesMap;
    }
}
