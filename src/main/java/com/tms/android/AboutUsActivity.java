package com.tms.android;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.TableRow;

/**
 * The company's own About page. With runtime branding it shows the branding's About image (or its
 * logo) and About text through BrandingHelper; without branding it shows the packaged logo, the
 * app name and version and the current company. This is a different screen from AboutActivity,
 * which lists technical version details.
 */
public class AboutUsActivity extends LmeActivity {

    public final String functionalArea = FUNCTIONALAREA_UTILITIES;

    private ImageView mAboutImage;
    private TextView mAboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us, false, functionalArea);
        setTitle(R.string.about_us_title);

        mAboutImage = (ImageView) findViewById(R.id.aboutUsImage);
        mAboutText = (TextView) findViewById(R.id.aboutUsText);

        RowMetaData meta = getMetaData();
        boolean branded = false;
        if (BrandingHelper.currentCompanyHasRuntimeBranding(meta)) {
            try {
                BrandingHelper.performRuntimeBrandingAbout(this, meta, R.id.aboutUsImage, R.id.aboutUsText);
                branded = true;
            } catch (Exception e) {
                // For example a branding row without a current company to key its images by.
                Log.e(Util.getTag(), "AboutUsActivity: unable to apply runtime branding", e);
            }
        }

        if (!branded) {
            showDefaultAbout(meta);
        }
    }

    /**
     * The metadata of the current PIN when a carrier driver signed in with one (as
     * BrandingHelper.sendContactUsEmail does), otherwise the signed-in user's.
     */
    private RowMetaData getMetaData() {
        RowMetaData meta = ContextWrapper.META;
        if (PINUtil.hasAnyPINs()) {
            String pin = PINUtil.getCurrentPIN();
            if (!pin.isEmpty() && PINUtil.validatePINExists(pin)) {
                RowMetaData pinMeta = PINUtil.getMetadataForPIN(pin);
                if (pinMeta != null) {
                    meta = pinMeta;
                }
            }
        }
        return meta;
    }

    private void showDefaultAbout(RowMetaData meta) {
        mAboutImage.setImageResource(R.drawable.cust_logo);

        String version = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
            Log.e(Util.getTag(), "AboutUsActivity: unable to read the app version", e);
        }

        String companyName = "";
        if (meta != null) {
            try {
                TableRow company = Util.getCurrentCompany(meta);
                if (company != null) {
                    companyName = company.getString("name", "");
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "AboutUsActivity: no current company", e);
            }
        }

        mAboutText.setText(getString(R.string.about_us_default_text,
                getString(R.string.app_name), version == null ? "" : version, companyName));
    }
}
