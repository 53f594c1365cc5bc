/*
 * Describes one pay channel sent by the server, with name, ico, ico_url and pay strings, plus the
 * RadioButton that selects it in the UI. All fields start null. ico has only a setter and is read
 * only by toString(), which prints the four strings and leaves out the button.
 */
package cc.sylerel.framework.bean;

import android.widget.RadioButton;

/**
 * 支付渠道 (服务端下发的 name/ico/ico_url/pay) 及其选择按钮
 */
public class PayEntity {

    private String name;
    private String ico;
    private String ico_url;
    private String pay;
    private RadioButton radioButton;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getIco_url() {
        return ico_url;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    @Override
    public String toString() {
        return "PayEntity{name=" + name + ", ico=" + ico + ", ico_url=" + ico_url + ", pay=" + pay + "}";
    }
}
