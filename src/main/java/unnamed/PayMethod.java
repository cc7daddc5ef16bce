/*
 * Holds one pay method row: its type code, the drawable resource id of its icon, its shown label
 * and whether it is currently chosen.
 */
package unnamed;

/** A way to pay: 1 Alipay, 2 WeChat, 3 scan-to-pay. */
public class PayMethod {
    public int type;
    public int icon;
    public String label;
    public boolean selected;

    public PayMethod(int type, int icon, String label, boolean selected) {
        this.type = type;
        this.icon = icon;
        this.label = label;
        this.selected = selected;
    }
}
