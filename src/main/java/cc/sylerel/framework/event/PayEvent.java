/*
 * Reports payment analytics events, either bare or tagged with the current order ID and pay type
 * taken from the native pay dialog controller.
 */
package cc.sylerel.framework.event;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.SortedMap;
import java.util.TreeMap;

public class PayEvent {

    public static void upload(String event){
        DkmUpdataEventCls.trackEvent(event,null);
    }

    public static void uploadForParam(String event){
        AkPayParam payParam = NativePayDialogController.getInstance().getPayParam();
        String payType = NativePayDialogController.getInstance().getPayType();
        // Both values must be present to tag the event; if either is null, the event is sent
        // without parameters instead.
        if(payParam!=null && payType!=null){
            String orderID = payParam.getOrderID();
            SortedMap<String , String> sdkParam = new TreeMap<String, String>();
            sdkParam.put("ext1",orderID);
            sdkParam.put("ext2",payType);
            DkmUpdataEventCls.trackEventForParam(event,sdkParam);
        }else{
            PayEvent.upload(event);
        }
    }
}
