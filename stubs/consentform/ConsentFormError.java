// Stand-in for the consent SDK (not served here): an error the consent form reports.
package consentform;

public class ConsentFormError {
}
