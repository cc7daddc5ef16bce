package unnamed;

/** An order: n title, t order number, dp bought, de expires, s days, pi price in cents, ss 0 unpaid/1 in service/2 expired/3 refunded. */
public class OrderInfo {
    public String n, t, dp, de;
    public int s, pi, ss;
}
