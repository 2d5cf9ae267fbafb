/*
 * Holds one frequent-flyer card on the app side, filled by CtripPassengerModel from a server
 * card's airline and fFPNO.
 */
package ctrip.android.personinfo.passenger.model;

import java.io.Serializable;

/**
 * A frequent-flyer card of a passenger: the airline (cardType) and the card number.
 */
public class CtripFFPModel implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public String cardType = "";
    public String cardNumber = "";

    @Override
    public CtripFFPModel clone() {
        try {
            // Both fields are immutable Strings, so Object.clone() gives an independent copy.
            // Because the class is Cloneable, the catch cannot be reached.
            return (CtripFFPModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
