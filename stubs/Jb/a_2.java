// Stands in for Expo's CppType under its shrunk name (Jb.a_2): the JavaScript value types a converter expects.
package Jb;

public enum a_2 {
    STRING
}
