/*
 * Customizes the menu and About screens per company from the branding row carried in the metadata:
 * wallpaper, logo, About image and text, and the contact email. For each image, a per-company
 * prefs key holds a cache file path. If that path exists and the branding row saved for the
 * current base URL shows no change, the Base64 cache file is decoded and shown. Otherwise a
 * background task downloads the image, shows it, re-encodes it into the external cache dir and
 * records the new path. performRuntimeBrandingMenu saves the latest branding row after applying
 * images, and brandingHasChanged compares against that saved row on later calls.
 */
package com.tms.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVG;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCompany;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.TableRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.Date;

/**
 * Every method here is static, so all shared state lives in default SharedPreferences and in cache
 * files, and any activity calling these methods sees the same state.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
/** Used to customize the appearance of the mobile app based on company */
public class BrandingHelper {

	/** Name used to store prefs data */
	public static final String MCLEOD_BRANDING_PREFIX = "McLeodBranding";
	/** Key for the saved wallpaper image path */
	public static final String PREF_WALLPAPER_PATH = "wallpaperPath";
	// Prefix of the per-company prefs key that holds the cached logo file path; ".<companyId>" is
	// appended, so company 42 gives "logoPath.42".
	public static final String PREF_LOGO_PATH = "logoPath";
	public static final String PREF_ABOUT_TEXT = "aboutText";
	// Prefix of the per-company key for the cached About image path, suffixed with the company id
	// like the logo key.
	public static final String PREF_ABOUTIMG_PATH = "aboutImgPath";
	/** This is the name used for the boolean preference controlling if the company-specific logo should be used for About */
	public static final String PREF_ABOUT_USE_LOGO = "aboutUseLogo";
	public static final String PREF_CONTACTUS_RECIPIENT = "contactusRecipient";
	public static final String PREF_CONTACTUS_SUBJECT = "contactusSubject";
	public static final String PREF_APP_NAME = "appName";

	// Type tags select the cache extension, the server field and the prefs key, and each one also
	// appears inside the cache file name.
	public static final String TYPE_WALLPAPER = "bg";
	public static final String TYPE_LOGO = "logo";
	public static final String TYPE_ABOUT = "about";
	public static final String TYPE_TEXT = "text";

	public static final String USE_GENERIC_BRANDING = "useGenericBranding";

	// Extensions used for cache file names; the fetch passes the wallpaper and About ones to the
	// download, but passes none for logos, so the server's PNG or SVG type decides there.
	public static final String EXT_TEXT = "txt";
	public static final String EXT_WALLPAPER = "jpg";
	public static final String EXT_LOGO = "png";
	public static final String EXT_ABOUT = "jpg";

	// Returns null if the key was never written; an empty string means the last fetch for that
	// type failed.
	private static String getSavedBrandingFilename(Context ctx, String key) { return getPrefsValue(ctx, key); }

	private static String getPrefsValue(Context ctx, String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(key, null);
	}

	// apply() updates the in-memory prefs at once and writes them to disk later, so a read right
	// after sees the new value.
	private static void setPrefsValue(Context ctx, String key, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		pref.edit().putString(key, value).apply();
	}

	// Builds the cache name from prefix, current company id and type, for example company 42 with
	// TYPE_LOGO gives MCLEOD_BRANDING_PREFIX-42-logo.png; the "-42-" part is what
	// getBitmapFromCache checks.
	private static String getFilenameForResource(String type, RowMetaData r) {
		String ext = null;
		switch (type) {
			case TYPE_WALLPAPER: ext = EXT_WALLPAPER; break;
			case TYPE_LOGO: ext = EXT_LOGO; break;
			case TYPE_ABOUT: ext = EXT_ABOUT; break;
			case TYPE_TEXT: ext = EXT_TEXT; break;
		}
		// A type outside the four tags leaves ext null and is rejected here rather than producing
		// a name with a null extension.
		if (ext == null) throw new IllegalArgumentException("getFilenameForResource: type [" + type + "] is not allowed.");

		String companyId = Util.getCurrentCompany(r).getString("id");

		return MCLEOD_BRANDING_PREFIX + "-" + companyId + "-" + type + "." + ext;
	}

	// True only when metadata exists and carries a branding row; the apply methods read the
	// branding row with no null check of their own, so callers check this first.
	public static boolean currentCompanyHasRuntimeBranding(RowMetaData r) {
		return r != null && r.getBrandingRow() != null;
	}

	/** Applies the wallpaper to the main frame of the activity, fetching it in the background when no valid cached copy exists. */
	private static boolean applyBrandingWallpaper(Activity activity, RowMetaData meta, int idOfMainFrame) {

		Log.d(Util.getTag(), "applyBrandingWallpaper() called with: activity = [" + activity + "], meta = [" + meta + "], idOfMainFrame = [" + idOfMainFrame + "]");

		boolean hasWallpaper = false;
		// A null wallpaper_path means this branding has no wallpaper; returning false tells the
		// caller to set the default background.
		if (meta.getBrandingRow().getString("wallpaper_path", null) == null) {
			// Use "default" wallpaper
		} else {
			hasWallpaper = true;


			String companyId = Util.getCurrentCompany(meta).getString("id");
			// Per-company key, for example company 42 reads "wallpaperPath.42".
			String savedWallpaperFilenamePref = PREF_WALLPAPER_PATH + "." + companyId;


			String savedWallpaperFilename = getSavedBrandingFilename(activity, savedWallpaperFilenamePref);
			// The cache is used only when a path was stored and the saved branding row is not
			// stale. An empty stored path from a failed fetch still takes this branch, fails
			// inside getBitmapFromCache, and so triggers a refetch.
			if (savedWallpaperFilename != null && !brandingHasChanged(activity, meta)) {
				try {
					Bitmap wallBitmap = getBitmapFromCache(activity, meta, savedWallpaperFilename);
					Drawable wallpaperBitmap = new BitmapDrawable(activity.getResources(), wallBitmap);
					ViewGroup baseLayoutViewGroup = activity.findViewById(idOfMainFrame);
					baseLayoutViewGroup.setBackground(wallpaperBitmap);
				} catch (Exception e) {
					Log.d(Util.getTag(), "Exception [" + e.getMessage() + "] when trying to access file [" + savedWallpaperFilename + "]. Getting fresh copy.");
					// Any exception, such as a file named for another company or an unreadable
					// file, falls back to a background fetch that also rewrites the cache.
					FetchAndShowRuntimeBrandingImageTask q = new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_WALLPAPER, idOfMainFrame);
					q.execute();
				}
			} else {
				FetchAndShowRuntimeBrandingImageTask q = new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_WALLPAPER, idOfMainFrame);
				q.execute();
			}


		}
		// True as soon as the branding defines a wallpaper, even while a fetch is still running,
		// so the caller can set the branded status bar right away.
		return hasWallpaper;
	}

	private static boolean applyBrandingLogo(Activity activity, RowMetaData meta, int idOfLogoView) {

		Log.d(Util.getTag(), "applyBrandingLogo() called with: activity = [" + activity + "], meta = [" + meta + "], idOfLogoView = [" + idOfLogoView + "]");

		boolean hasLogo = false;
		// Same flow as the wallpaper, but the result goes into an ImageView; a null
		// company_logo_path returns false so the caller shows the text logo.
		if (meta.getBrandingRow().getString("company_logo_path", null) == null) {
			// No branded logo; the caller falls back to the text logo
		} else {

			hasLogo = true;

			String companyIdObj = Util.getCurrentCompany(meta).getString("id");

			String savedLogoFilenamePref = PREF_LOGO_PATH + "." + companyIdObj;

			String savedLogoFilename = getSavedBrandingFilename(activity, savedLogoFilenamePref);
			// Cache hit requires both a stored path and an unchanged branding row; otherwise a
			// fetch starts, which first hides the logo view.
			if (savedLogoFilename != null && !brandingHasChanged(activity, meta)) {
				try {
					Bitmap logoBitmap = getBitmapFromCache(activity, meta, savedLogoFilename);
					Drawable logoImage = new BitmapDrawable(activity.getResources(), logoBitmap);
					ImageView logoImageView = activity.findViewById(idOfLogoView);
					logoImageView.setImageDrawable(logoImage);
				} catch (Exception e) {
					Log.d(Util.getTag(), "Exception [" + e.getMessage() + "] when trying to access file [" + savedLogoFilename + "]. Getting fresh copy.");
					FetchAndShowRuntimeBrandingImageTask q = new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_LOGO, idOfLogoView);
					q.execute();
				}
			} else {
				FetchAndShowRuntimeBrandingImageTask q = new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_LOGO, idOfLogoView);
				q.execute();
			}

		}

		return hasLogo;
	}

	// Fills the About screen with about_text and with an image that is either the logo or a
	// separate About image. Unlike the menu method it does not check
	// currentCompanyHasRuntimeBranding, so meta must carry a branding row.
	public static void performRuntimeBrandingAbout(Activity activity, RowMetaData meta, int idOfAboutImageView, int idOfAboutTextView) {


		Log.d(Util.getTag(), "performRuntimeBrandingAbout() called with: activity = [" + activity + "], meta = [" + meta + "], idOfAboutImageView = [" + idOfAboutImageView + "]");

		/* Set text */
		try {
			TextView aboutTextView = activity.findViewById(idOfAboutTextView);
			// A missing about_text shows an empty string, and a failure here is caught and logged
			// so the image step still runs.
			aboutTextView.setText(meta.getBrandingRow().getString("about_text", ""));
		} catch (Exception e) {
			Log.e(Util.getTag(), "Unable to set About text", e);
		}


		/* Set image */
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

		String pref_name;
		String type;
		// With about_img_uselogo the logo's prefs key and type are reused, so the cached logo file
		// is shared with the menu and a fetch from here refreshes it too.
		if (meta.getBrandingRow().getBoolean("about_img_uselogo", false)) {
			pref_name = PREF_LOGO_PATH;
			type = TYPE_LOGO;
		} else {
			pref_name = PREF_ABOUTIMG_PATH;
			type = TYPE_ABOUT;
		}
		String companyIdObj = Util.getCurrentCompany(meta).getString("id");
		String savedAboutImageFilenamePref = pref_name + "." + companyIdObj;

		String savedAboutImageFilename = getSavedBrandingFilename(activity, savedAboutImageFilenamePref);
		// Same cache-or-fetch decision as the menu images, with the fetch type matching the chosen
		// key.
		if (savedAboutImageFilename != null && !brandingHasChanged(activity, meta)) {
			try {
				Bitmap logoBitmap = getBitmapFromCache(activity, meta, savedAboutImageFilename);
				Drawable logoImage = new BitmapDrawable(activity.getResources(), logoBitmap);
				ImageView logoImageView = activity.findViewById(idOfAboutImageView);
				logoImageView.setImageDrawable(logoImage);
			} catch (Exception e) {
				Log.d(Util.getTag(), "Exception [" + e.getMessage() + "] when trying to access file [" + savedAboutImageFilename + "]. Getting fresh copy.");
				FetchAndShowRuntimeBrandingImageTask q = new FetchAndShowRuntimeBrandingImageTask(activity, meta, type, idOfAboutImageView);
				q.execute();
			}
		} else {
			FetchAndShowRuntimeBrandingImageTask q = new FetchAndShowRuntimeBrandingImageTask(activity, meta, type, idOfAboutImageView);
			q.execute();
		}

	}

	/** Compares the TableRow set to meta with the one saved for the URL; if the "last_updated" date field is newer than the one stored, or the profile name differs, branding has changed. */
	private static boolean brandingHasChanged(Activity a, RowMetaData meta) {
		boolean brandingHasChanged = false;

		String currentBaseUrl = TmsHttpRequest.getBaseUrl(a);

		// The saved row is keyed by base URL, not by company, so a different server compares
		// against a different stored row.
		TableRow origBranding = loadBranding(a, currentBaseUrl);
		TableRow newBranding = meta.getBrandingRow();

		if (origBranding != null && newBranding != null) {
			Date origLastUpdated = origBranding.getDate("last_updated");
			Date newLastUpdated = newBranding.getDate("last_updated");
			// If either date is missing, only the profile name comparison below decides.
			if (origLastUpdated != null && newLastUpdated != null) {
				// Only a strictly newer incoming date counts; an equal or older date with the same
				// profile name is treated as unchanged.
				if (origLastUpdated.before(newLastUpdated)) {
					brandingHasChanged = true;
				}
			}
			// A different profile_name counts as a change regardless of dates; missing names
			// compare as empty strings.
			if (!origBranding.getString("profile_name", "").equals(newBranding.getString("profile_name", ""))) brandingHasChanged = true;
			if (brandingHasChanged) Log.e(Util.getTag(), "brandingHasChanged: Branding change found!");
		} else {
			Log.e(Util.getTag(), "brandingHasChanged: null found: origBranding=[" + origBranding + "], newBranding=[" + newBranding + "]. Acting as though branding has changed!");
			// No saved row, as on first run, or no branding row in meta counts as changed, which
			// forces fetches and makes the menu save the row.
			brandingHasChanged = true;
		}

		return brandingHasChanged;
	}

	/** Opens an email chooser addressed to the company's (or branding's) contact address */
	public static void sendContactUsEmail(Context c) {
		// The compiled-in address is the last fallback: the company's email_address defaults to
		// it, and the branding's contactus_email defaults to the company's address.
		String compiledRecipient = c.getResources().getString(R.string.contact_us_email_to);
		RowMetaData r;
		// With PINs the metadata comes from the current PIN, otherwise from ContextWrapper.META.
		if (PINUtil.hasAnyPINs()) r = PINUtil.getMetadataForPIN(PINUtil.getCurrentPIN());
		else r = ContextWrapper.META;

		if (r == null) {
			Toast.makeText(c, "Context is incorrect, so we cannot send an email. \n\nPlease stop and restart this app, or contact Contoso Support if this error persists.", Toast.LENGTH_LONG).show();
		} else {

			RowCompany company = Util.getCurrentCompany(r);
			String emailFromCompany = company.getString("email_address", compiledRecipient);
			Log.d(Util.getTag(), "Contact Us: company [" + company.getString("id") + "] found, using email [" + emailFromCompany + "] from it.");

			String compiledSubject = c.getResources().getString(R.string.contact_us_email_subject);
			String finalContactEmail = emailFromCompany;
			String finalSubject = compiledSubject;
			// Branding overrides both the recipient and the subject only when the metadata carries
			// a branding row.
			if (BrandingHelper.currentCompanyHasRuntimeBranding(r)) {
				finalContactEmail = r.getBrandingRow().getString("contactus_email", emailFromCompany);
				finalSubject = r.getBrandingRow().getString("contactus_subj", compiledSubject);
			}

			// A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
			// addresses.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", finalContactEmail, null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, finalSubject);


			try {
				// The menus pass their application context, which can start an activity only in a new task.
				c.startActivity(Intent.createChooser(emailIntent, "Send email...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(c, "No email client installed.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	// Rasterizes an SVG Picture at its intrinsic size into an ARGB_8888 bitmap, so it can be
	// displayed and cached like a PNG.
	private static Bitmap pictureDrawable2Bitmap(Picture picture) {
		PictureDrawable pictureDrawable = new PictureDrawable(picture);
		Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
				pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(pictureDrawable.getPicture());
		return bitmap;
	}

	// Fetches one image type in the background. onPreExecute hides logo and About views,
	// doInBackground downloads from /brandings/<id>/<field> and decodes the file, and
	// onPostExecute on the UI thread shows the result. It then makes the view visible again and
	// stores the cache path or an empty string. The StaticFieldLeak warning is suppressed while
	// the task keeps the Activity in a field.
	@SuppressLint("StaticFieldLeak")
	private static class FetchAndShowRuntimeBrandingImageTask extends AsyncTask<Void, Void, Boolean> {


		Activity mActivity;
		RowMetaData mMetaData;
		String mImageType;
		Integer mViewID;
		/**
		 * Set in doInBackground and read in onPostExecute: mImage holds a decoded bitmap, and
		 * mPicture holds a rendered SVG logo.
		 */
		Bitmap mImage;
		Picture mPicture;

		public FetchAndShowRuntimeBrandingImageTask(Activity a, RowMetaData r, String type, Integer viewId) {
			this.mActivity = a;
			this.mMetaData = r;
			this.mImageType = type;
			this.mViewID = viewId;
		}

		@Override
		protected void onPreExecute() {
			// Only image views are hidden while loading; the wallpaper frame stays visible, and
			// onPostExecute shows the hidden views again whether or not the fetch worked.
			if (mImageType.equals(TYPE_ABOUT) || mImageType.equals(TYPE_LOGO)) {
				mActivity.findViewById(mViewID).setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			boolean success = false;
			if (mMetaData == null) {
				Log.e(Util.getTag(), "FetchAndShowRuntimeBrandingImageTask: no RowMetaData set; aborting");
			} else {
				String brandingId = mMetaData.getBrandingRow().getString("id");

				String fieldWithImage = null;
				String ext = "";
				// Maps the type to the server field; the logo gets an empty extension, unlike the
				// wallpaper and About image.
				switch (mImageType) {
					case TYPE_WALLPAPER: fieldWithImage = "wallpaper_jpg"; ext = EXT_WALLPAPER; break; // Wallpaper
					case TYPE_LOGO: fieldWithImage = "company_logo"; break; // Logo, PNG or SVG
					case TYPE_ABOUT: fieldWithImage = "about_img"; ext = EXT_ABOUT; break;
					default:
						Log.e(Util.getTag(), "FetchAndShowRuntimeBrandingImageTask: bad mImageType [" + mImageType + "] passed.");
						return false;
				}
				try {

					// Fetch the file from the server
					String url = "/brandings/" + brandingId + "/" + fieldWithImage;
					File file = TmsHttpRequest.getFile(mActivity, url, null, ext);
					Uri path = Util.UriFromFile(mActivity, file);

					// For wallpaper and About, success only needs a non-null URI. The decoded
					// bitmap may still be null, in which case onPostExecute displays nothing and
					// the cache step stores "".
					if (!mImageType.equals(TYPE_LOGO)) {
						if (path != null) {
							success = true;
							mImage = Util.resolveUriToBitmap(mActivity, path);
						}
					} else {
						if (path != null) {

							// Determine the extension of the file, as the server can return PNG or SVG
							String fileName = file.getName();
							// Takes everything from the first dot, so "logo.svg" gives ".svg"; a
							// name with no dot throws here, and the catch below turns that into a
							// failed fetch.
							String companyLogoFileExtension = fileName.substring(fileName.indexOf("."));
							boolean isPNG = companyLogoFileExtension.equalsIgnoreCase(".png");
							boolean isSVG = companyLogoFileExtension.equalsIgnoreCase(".svg");
							if (isPNG) {
								success = true;
								mPicture = null;
								mImage = Util.resolveUriToBitmap(mActivity, path);

							} else if (isSVG) {
								// Render SVG
								mImage = null;
								ContentResolver cr = mActivity.getContentResolver();
								InputStream inputStream = cr.openInputStream(path);

								// Render our document onto our canvas
								SVG svg = SVG.getFromInputStream(inputStream);
								success = true;
								// success is set before rendering, but an exception from
								// renderToPicture still ends in the catch and returns false.
								mPicture = svg.renderToPicture();

							} else {
								// Any extension other than PNG or SVG is reported through the same
								// catch and returns false.
								throw new InvalidParameterException("Uri [" + path.toString() + "] can't be recognized as a PNG or SVG!");
							}
						}
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(), "FetchAndShowRuntimeBrandingImageTask: Unable to get blob for branding id [" + brandingId + "] field [" + fieldWithImage + "]", ex);
					return false;
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean bool) {

			// Update view
			String companyId = Util.getCurrentCompany(mMetaData).getString("id");
			String savedEntryFilenamePref;
			switch (mImageType) {
				case TYPE_WALLPAPER: savedEntryFilenamePref = PREF_WALLPAPER_PATH; break; // Wallpaper
				case TYPE_LOGO: savedEntryFilenamePref = PREF_LOGO_PATH; break; // Logo
				case TYPE_ABOUT: savedEntryFilenamePref = PREF_ABOUTIMG_PATH; break; // About image
				default: throw new IllegalArgumentException("Bad image type");
			}
			savedEntryFilenamePref += "." + companyId;

			// Wallpapers go to the frame background; logo and About bitmaps go into the ImageView.
			if (bool && mImage != null) {
				Drawable wallpaperAsDrawable = new BitmapDrawable(mActivity.getResources(), mImage);
				if (mImageType.equals(TYPE_WALLPAPER)) {
					ViewGroup baseLayoutViewGroup = mActivity.findViewById(mViewID);
					baseLayoutViewGroup.setBackground(wallpaperAsDrawable);
				} else {
					ImageView img = mActivity.findViewById(mViewID);
					img.setImageDrawable(wallpaperAsDrawable);
				}

			} else if (bool && mPicture != null) {
				// The SVG picture is rasterized here so the same bitmap is both displayed and
				// cached; only the logo branch can produce a picture, so an ImageView is assumed.
				mImage = BrandingHelper.pictureDrawable2Bitmap(mPicture);
				ImageView img = mActivity.findViewById(mViewID);
				Drawable imageAsDrawable = new BitmapDrawable(mActivity.getResources(), mImage);
				img.setImageDrawable(imageAsDrawable);
			}
			if (mImageType.equals(TYPE_ABOUT) || mImageType.equals(TYPE_LOGO)) {
				mActivity.findViewById(mViewID).setVisibility(View.VISIBLE);
			}
			// Save file to short-term caching
			if (bool) {
				// On success the bitmap, or the rasterized SVG, is written Base64-encoded and its
				// path stored; a null bitmap makes saveBitmapToCache return "", which is stored
				// instead.
				String savedWallpaperFilename = saveBitmapToCache(mActivity, mMetaData, mImage, mImageType);
				setPrefsValue(mActivity, savedEntryFilenamePref, savedWallpaperFilename);
			} else {
				// Store an empty value on failure
				setPrefsValue(mActivity, savedEntryFilenamePref, "");
			}
		}
	}

	/** Method that will apply relevant Branding items (background, logo) to a menu form. */
	public static void performRuntimeBrandingMenu(LmeActivity a, TextView mTextLogo, ImageView mCustLogo, int idOfMainFrame) {

		final int idOfBackgroundDrawable = R.drawable.bg;
		final int idOfCustLogo = R.drawable.cust_logo;

		// The menu always uses ContextWrapper.META, while the contact email prefers the current
		// PIN's metadata.
		RowMetaData meta = ContextWrapper.META;
		if (currentCompanyHasRuntimeBranding(meta)) {
			// A logo fetch hides the logo until it has been loaded
			mCustLogo.setVisibility(View.VISIBLE);


			// Both apply calls run brandingHasChanged before the row is saved below, so they see
			// the same change state and refetch together.
			boolean hasLogo = applyBrandingLogo(a, meta, mCustLogo.getId());
			boolean hasWallpaper = applyBrandingWallpaper(a, meta, idOfMainFrame);


			if (hasLogo) {
				// Hide the text logo
				mTextLogo.setVisibility(View.GONE);

				// Show the logo
				if (mCustLogo.getVisibility() != View.INVISIBLE) mCustLogo.setVisibility(View.VISIBLE);
				mCustLogo.bringToFront();
				mCustLogo.invalidate();
			} else {
				// No branded logo: the custom logo view is removed from layout and the company
				// text logo is shown instead.
				mCustLogo.setVisibility(View.GONE);

				mTextLogo.setVisibility(View.VISIBLE);
				mTextLogo.bringToFront();
				mTextLogo.invalidate();

				Util.setLogoTextFromCompany(mTextLogo);
			}

			if (hasWallpaper) {
				// The branded status bar color goes with a branded wallpaper; the default
				// background resets the status bar color.
				a.setBrandedMenuStatusBarColor();
			} else {
				a.findViewById(idOfMainFrame).setBackground(a.getResources().getDrawable(idOfBackgroundDrawable));
				a.resetStatusBarColor();
			}

			// Update the latest branding row in prefs
			if (brandingHasChanged(a, meta)) {
				// Saving happens only after both apply calls; saving first would make them see the
				// new row as unchanged and reuse stale cache files.
				String currentBaseUrl = TmsHttpRequest.getBaseUrl(a);
				saveBranding(a, currentBaseUrl, meta.getBrandingRow());
			}

		} else {

			// Without branding everything returns to compiled defaults, including the custom logo
			// drawable, so an image from an earlier branding is replaced.
			mCustLogo.setVisibility(View.GONE);
			mTextLogo.setVisibility(View.VISIBLE);
			mTextLogo.bringToFront();
			mTextLogo.invalidate();

			Util.setLogoTextFromCompany(mTextLogo);
			a.resetStatusBarColor();
			a.findViewById(idOfMainFrame).setBackground(a.getResources().getDrawable(idOfBackgroundDrawable));
			mCustLogo.setImageDrawable(a.getResources().getDrawable(idOfCustLogo));
		}
	}


	/* Methods to cache entire branding row in prefs */

	@NonNull
	private static String getBrandingRowKey(String currentBaseUrl) {
		// One key per base URL: the prefix, then "-brandingRow.", then the URL itself.
		return MCLEOD_BRANDING_PREFIX + "-" + "brandingRow" + "." + currentBaseUrl;
	}

	/** Save the branding row */
	private static boolean saveBranding(Context ctx, String currentBaseUrl, TableRow brandingRow) {
		boolean saved;
		try {
			String key = getBrandingRowKey(currentBaseUrl);
			// Serialization failure is logged and returns false; the menu caller ignores the
			// result, so the next check again reports a change.
			String brandingRowAsString = PINUtil.serializeToString(brandingRow);

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			pref.edit().putString(key, brandingRowAsString).apply();
			saved = true;
		} catch (IOException e) {
			Log.e(Util.getTag(), "Unable to save branding row for URL [" + currentBaseUrl + "]", e);
			saved = false;
		}
		return saved;
	}

	/** Load the branding row */
	private static TableRow loadBranding(Context ctx, String currentBaseUrl) {

		TableRow retval = null;

		String key = getBrandingRowKey(currentBaseUrl);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

		// A missing key gives null, and a deserialization failure is logged and also gives null;
		// brandingHasChanged treats both as changed.
		String brandingRowString = pref.getString(key, null);
		if (brandingRowString != null) {
			try {
				retval = PINUtil.deserializeToTableRow(brandingRowString);
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to load branding row for URL [" + currentBaseUrl + "]", e);
			}
		}

		return retval;
	}

	/* Image caching */

	/** Reads a cached Base64-encoded bitmap file; fails if the file does not belong to the current company. */
	private static Bitmap getBitmapFromCache(Context c, RowMetaData r, String filename) throws IOException {
		Log.d(Util.getTag(), "getBitmapFromCache() called with: context = [" + c + "], fileName = [" + filename + "]");

		Bitmap decodedBitmap;
		String companyId = Util.getCurrentCompany(r).getString("id");
		// Rejects files not named for the current company, so company 42 requires "-42-" in the
		// path; an empty stored path always fails here, and callers catch this and refetch.
		if (!filename.contains("-" + companyId + "-")) {
			throw new IllegalArgumentException("Company [" + companyId + "] not in [" + filename + "]; failing so we load it.");
		}

		File saveDirPath = new File(filename);
		Uri saveUri = Util.UriFromFile(c, saveDirPath);
		// The file holds Base64 text rather than raw image bytes, so it is read as a string and
		// decoded.
		InputStream is = c.getContentResolver().openInputStream(saveUri);
		String base64 = Util.convertStreamToString(is);
		decodedBitmap = base64ToBitmap(base64);
		return decodedBitmap;
	}

	/** Writes the bitmap Base64-encoded to the external cache dir and returns the file path ("" for a null bitmap). */
	private static String saveBitmapToCache(Context c, RowMetaData r, Bitmap b, String type) {
		Log.d(Util.getTag(), "saveBitmapToCache() called with: context = [" + c + "], meta = [" + r + "], bitmap = [" + b + "], typePrefix = [" + type + "]");

		String retString;
		if (b == null) {
			Log.e(Util.getTag(), "saveBitmapToCache: null bitmap passed, exiting");
			retString = "";
		} else {
			// The name depends only on company and type, so each type has a single file per
			// company that each save overwrites.
			String fileSaveName = getFilenameForResource(type, r);
			File root = c.getExternalCacheDir();
			File saveDirPath = new File(root.getAbsolutePath() + File.separator + fileSaveName);

			Log.d(Util.getTag(), "saveBitmapToCache: saveDirPath = [" + saveDirPath.getAbsolutePath() + "]");


			// A file left by an earlier branding of the company is replaced by the new image.
			if (saveDirPath.exists() && !saveDirPath.delete()) {
				Log.e(Util.getTag(), "saveBitmapToCache: unable to replace [" + saveDirPath.getAbsolutePath() + "]");
				// If the old file cannot be deleted, its path is still returned, so the prefs keep
				// pointing at the old content.
				retString = saveDirPath.getAbsolutePath();
			} else {

				try (FileOutputStream out = new FileOutputStream(saveDirPath)) {
					// Only logos pass isPNG true to ImageUtil.encodeTobase64; wallpaper and About
					// images take the other encoding.
					boolean isPNG = type.equalsIgnoreCase(TYPE_LOGO);
					out.write(ImageUtil.encodeTobase64(b, isPNG).getBytes("UTF-8"));
					retString = saveDirPath.getAbsolutePath();
				} catch (IOException e) {
					Log.e(Util.getTag(), "Unable to save bitmap file [" + saveDirPath.getAbsolutePath() + "]: ", e);
					// A write failure returns "", which makes the next cache read fail and fetch
					// again.
					retString = "";
				}

			}
		}
		return retString;
	}

	private static Bitmap base64ToBitmap(String base64) {
		// Decodes with Base64.DEFAULT; decodeByteArray returns null instead of throwing when the
		// bytes are not a decodable image.
		byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}
}
