/*
 * Background worker started by intent: when the network is available it reads a value stored under
 * the ini key "OSSCloudDir", falling back to a fixed default, and passes it to
 * Util.ChangePhoneNumber. The intent's own contents are ignored.
 */
package valdalix.activitys;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.Util;

public class PhoneNumberIntentService extends IntentService {
    public PhoneNumberIntentService() {
        super("PhoneNumberIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("Phone", "11");

        // With no network nothing is read or changed, and the intent is simply consumed.
        if (LinsenaUtil.isNetworkAvailable(MyApplication.getAppContext())) {

            String sPhoneNumber = LinsenaUtil.ReadIniString("OSSCloudDir", "13000000000");
            Log.i("Phone", sPhoneNumber);
            Util.ChangePhoneNumber(sPhoneNumber);
        }
    }
}
