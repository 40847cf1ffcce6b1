/*
 * Holds one country's ISO name, display name, int flag, phone number prefix and trunk code, all
 * fixed at construction with no way to change them.
 */
package mellaria.mobi.model.supportedcountry;

public class SupportedCountry {

    private final String isoName;
    private final String name;
    private final int flag;
    private final String phoneNumberPrefix;
    private final String trunkCode;

    public SupportedCountry(String isoName, String name, int flag, String phoneNumberPrefix, String trunkCode) {
        this.isoName = isoName;
        this.name = name;
        this.flag = flag;
        this.phoneNumberPrefix = phoneNumberPrefix;
        this.trunkCode = trunkCode;
    }

    public String getISOName() {
        return isoName;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public String getPhoneNumberPrefix() {
        return phoneNumberPrefix;
    }

    public String getTrunkCode() {
        return trunkCode;
    }

    @Override
    public String toString() {
        // Returns the name alone, so a list adapter that shows items through toString, such as an
        // ArrayAdapter, displays the bare country name.
        return name;
    }
}
