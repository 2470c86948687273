package com.dorvafen.xsanguo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;

import com.android.vending.billing.StandInBillingService;
import com.dorvafen.unisdk.UniApplication;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The app's own Application under Robolectric, with what a device gives an installed app and the
 * host does not: a signing certificate (the test CA's; BTSDKApplicationAgent and XSanguoUtils.getApkMD5 read it), the Play Store's billing
 * service for IabHelper's bind (the stand-in in stubs/) and Picasso's manifest provider.
 */
public class HostApplication extends UniApplication {

	@Override
	public void onCreate() {
		try {
			shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[] {
					new Signature(cert("ca.crt").getEncoded()) };
		} catch (CertificateException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StandInBillingService.class.getName()),
				new StandInBillingService());
		Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
		super.onCreate();
	}

	/** A certificate of the test resources beside this class. */
	static X509Certificate cert(String name) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(HostApplication.class.getResourceAsStream(name));
	}
}
