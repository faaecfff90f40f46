package menu;

/**
 * Options-menu helper of a screen; the kind names the screen's menu (7: the connections screen).
 */
public final class MenuHelper {

    public final int kind;

    public MenuHelper(int kind) {
        this.kind = kind;
    }
}
