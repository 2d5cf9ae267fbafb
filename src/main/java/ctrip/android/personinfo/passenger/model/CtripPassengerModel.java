/*
 * Converts a server passenger (CommonPassengerInfoGetItemModel) into the app's editable passenger
 * and copies that passenger for editing. createPassengerModelFromServiceModel maps the scalar
 * fields, turns each ID card into an IDCardChildModel with a numeric type, and turns each
 * frequent-flyer card into a CtripFFPModel. It adds the certification items by reference. clone()
 * gives fresh ID card and frequent-flyer lists of cloned items, but a certification list that
 * still holds the same items. The certification list is transient, so Java serialization leaves it
 * out and a deserialized instance has it as null.
 */
package ctrip.android.personinfo.passenger.model;

import ctrip.android.personinfo.userinfo.model.MemberUserCertifiedGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserFFPInfoGetItemModel;
import ctrip.android.personinfo.userinfo.model.MemberUserIDCardInfoGetItemModel;
import ctrip.business.viewmodel.IDCardChildModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A frequent passenger as the app shows and edits it: inforID is the server's id of the
 * passenger, iDCardOperateItemList the identity cards, airlinePassengerCardList the
 * frequent-flyer cards.
 */
public class CtripPassengerModel implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public int inforID = 0;
    public String passengerType = "";
    public String nameCN = "";
    public String firstName = "";
    public String middleName = "";
    public String lastName = "";
    public String gender = "";
    public String birthday = "";
    public String birthPlace = "";
    public String nationality = "";
    public String mobilephone = "";
    public String contactTel = "";
    public String contactEmail = "";
    public String mobilePhoneHK = "";
    public String mobilePhoneForeign = "";
    public ArrayList<IDCardChildModel> iDCardOperateItemList = new ArrayList<IDCardChildModel>();
    public ArrayList<CtripFFPModel> airlinePassengerCardList = new ArrayList<CtripFFPModel>();
    /**
     * Because the field is transient, Java deserialization leaves it null rather than an empty
     * list, and clone() checks for that.
     */
    public transient ArrayList<MemberUserCertifiedGetItemModel> memberUserCertifiedGetList =
            new ArrayList<MemberUserCertifiedGetItemModel>();

    /** The passenger of a list item of the server. */
    public static CtripPassengerModel createPassengerModelFromServiceModel(CommonPassengerInfoGetItemModel serviceModel) {
        CtripPassengerModel model = new CtripPassengerModel();
        // A null server model yields a model with every default: inforID 0, empty strings and
        // empty lists.
        if (serviceModel == null) {
            return model;
        }
        model.inforID = serviceModel.id;
        model.passengerType = serviceModel.passengerType;
        model.nameCN = serviceModel.nameCN;
        model.firstName = serviceModel.eNFirstName;
        model.middleName = serviceModel.eNMiddleName;
        model.lastName = serviceModel.eNLastName;
        model.gender = serviceModel.gender;
        model.birthday = serviceModel.birthday;
        model.birthPlace = serviceModel.birthPlace;
        model.nationality = serviceModel.nationality;
        model.mobilephone = serviceModel.mobilePhone;
        model.contactTel = serviceModel.contactTel;
        model.contactEmail = serviceModel.contactEmail;
        model.mobilePhoneHK = serviceModel.mobilePhoneHK;
        model.mobilePhoneForeign = serviceModel.mobilePhoneForeign;
        if (serviceModel.memberUserIDCardInfoGetList != null) {
            for (MemberUserIDCardInfoGetItemModel card : serviceModel.memberUserIDCardInfoGetList) {
                IDCardChildModel child = new IDCardChildModel();
                try {
                    // The type text is trimmed before parsing, so " 2 " becomes 2. A null or
                    // non-numeric type throws and is caught below.
                    child.iDCardType = Integer.parseInt(card.iDCardType.trim());
                } catch (Exception e) {
                    // Any parse failure falls back to type 0; for example, a type made of letters
                    // gives 0.
                    child.iDCardType = 0;
                }
                child.iDCardNo = card.iDCardNo;
                child.iDCardTimelimit = card.iDCardTimelimit;
                child.passportType = card.passportType;
                model.iDCardOperateItemList.add(child);
            }
        }
        if (serviceModel.memberUserFFPInfoGetList != null) {
            for (MemberUserFFPInfoGetItemModel ffp : serviceModel.memberUserFFPInfoGetList) {
                CtripFFPModel ffpModel = new CtripFFPModel();
                // The server's airline becomes cardType and its fFPNO becomes cardNumber.
                ffpModel.cardType = ffp.airline;
                ffpModel.cardNumber = ffp.fFPNO;
                model.airlinePassengerCardList.add(ffpModel);
            }
        }
        if (serviceModel.memberUserCertifiedGetList != null) {
            // The same certification objects are added, not clones, so a change to one shows in
            // both models.
            model.memberUserCertifiedGetList.addAll(serviceModel.memberUserCertifiedGetList);
        }
        return model;
    }

    @Override
    public CtripPassengerModel clone() {
        try {
            CtripPassengerModel model = (CtripPassengerModel) super.clone();
            // ID cards are cloned one by one, so the copy can be edited without touching this
            // model's cards.
            model.iDCardOperateItemList = new ArrayList<IDCardChildModel>();
            for (IDCardChildModel card : iDCardOperateItemList) {
                model.iDCardOperateItemList.add(card.clone());
            }
            // Frequent-flyer cards are cloned the same way. CtripFFPModel holds only Strings, so
            // each clone is independent.
            model.airlinePassengerCardList = new ArrayList<CtripFFPModel>();
            for (CtripFFPModel ffp : airlinePassengerCardList) {
                model.airlinePassengerCardList.add(ffp.clone());
            }
            // The null check covers a deserialized model. The list is new, but its items are
            // shared, not cloned.
            model.memberUserCertifiedGetList = memberUserCertifiedGetList == null
                    ? new ArrayList<MemberUserCertifiedGetItemModel>()
                    : new ArrayList<MemberUserCertifiedGetItemModel>(memberUserCertifiedGetList);
            return model;
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable; wrapping it lets clone() avoid
            // declaring the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
