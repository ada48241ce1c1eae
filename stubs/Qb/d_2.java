// Stands in for Expo's AnyTypeProvider under its shrunk name (Qb.d_2): the shared cache of argument types, keyed by class and nullability.
package Qb;

import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class d_2 {
    public static final d_2 a = new d_2();
    private final Map<Pair<KClass<?>, Boolean>, b_2> typesMap = new HashMap<>();

    private d_2() {
        KClass<?> string = Reflection.getOrCreateKotlinClass(String.class);
        typesMap.put(new Pair<>(string, false), new b_2(new O_2(string, false, () -> Reflection.typeOf(String.class))));
    }

    public Map<Pair<KClass<?>, Boolean>, b_2> a() {
        return typesMap;
    }
}
