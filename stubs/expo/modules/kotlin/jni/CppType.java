// Stands in for Expo's CppType: the JavaScript value types a converter expects.
package expo.modules.kotlin.jni;

public enum CppType {
    STRING
}
