/*
 * Plain data holder for a user account: an access token, profile fields, language and time zone,
 * and plan details, all kept as strings. Only the plan expiry date has a setter, so the other
 * fields are set from this package or by reflection.
 */
package free.vpn.proxy.secure.model;

public class Account {

    String access_token;
    String email;
    String avatar;
    String name;
    String language_code;
    String time_zone;
    String vpn_plan_offer_id;
    String vpn_plan_exp_date;


    public String getAccess_token() {
        return access_token;
    }

    public String getEmail() {
        return this.email;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getName() {
        return this.name;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getVpn_plan_offer_id() {
        return vpn_plan_offer_id;
    }

    public String getVpn_plan_exp_date() {
        return vpn_plan_exp_date;
    }

    /**
     * Replaces the expiry date after the object exists, without touching the plan offer id.
     */
    public void setVpn_plan_exp_date(String vpn_plan_exp_date) {
        this.vpn_plan_exp_date = vpn_plan_exp_date;
    }
}
