/*
 * Row model of one nation, with its names in several forms, sort letters and flag ints. Its fields
 * carry no SerializeField; because their names match column names, DB.toObject can fill them by
 * case-insensitive lookup.
 */
package ctrip.business.other.model;

import ctrip.business.CtripBusinessBean;

/**
 * A nation (country or region) as stored in the other_nation table.
 */
public class OtherNationDataSynchronizeModel extends CtripBusinessBean implements Cloneable {
    public int nationID = 0;
    public String nationSCode = "";
    public String nationCode = "";
    public String nationName = "";
    public String nationNameEN = "";
    public String nationNamePY = "";
    public String nationNameJP = "";
    public String firstLetterEN = "";
    public String firstLetterPY = "";
    public int flag = 0;
    public int weightFlag = 0;
    public int hotFlag = 0;

    public OtherNationDataSynchronizeModel() {
        this.realServiceCode = "";
    }

    @Override
    public OtherNationDataSynchronizeModel clone() {
        return (OtherNationDataSynchronizeModel) super.clone();
    }
}
