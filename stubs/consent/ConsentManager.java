// Stand-in for the consent SDK (not served here): gathers the user's ad consent. No form is shown;
// the answer the user gives on it is set by a test's own call, and is no by default.
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import consentform.ConsentFormError;

public class ConsentManager {
    public interface OnConsentGatheredListener {
        void onConsentGathered(ConsentFormError formError);
    }

    private boolean formAnswer;
    private boolean consented;

    public void setFormAnswer(boolean consents) {
        formAnswer = consents;
    }

    public boolean canRequestAds() {
        return consented;
    }

    public void gatherConsent(Activity activity, OnConsentGatheredListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            consented = formAnswer;
            listener.onConsentGathered(null);
        });
    }
}
