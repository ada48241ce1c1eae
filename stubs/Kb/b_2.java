// Stands in for Expo's Module under its shrunk name (Kb.b_2): a module of views whose definition the host reads through g().
package Kb;

public abstract class b_2 {
    public abstract d_2 g();
}
