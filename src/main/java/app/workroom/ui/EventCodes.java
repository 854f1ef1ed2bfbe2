/*
 * Eight fixed string codes, kept in a public array in declared order.
 */
package app.workroom.ui;

public class EventCodes {
    public static final String[] codes = {
            "d0007",
            "d0009",
            "d0012",
            "d0014",
            "d0008",
            "d0010",
            "d0013",
            "d0015"
    };
}
