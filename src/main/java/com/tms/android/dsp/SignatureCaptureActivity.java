package com.tms.android.dsp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.views.Signature;


/**
 * Lets the consignee or shipper sign on the screen for an order of the driver's movement, then
 * sends the signature to the server as an image of the order.
 * <p>
 * Extras: "move" (RowMovement, shown in the header) and "order_id" (the order the signature is
 * for). Opened for result by drivers.NextStopFragment and CarrierDriverMoveDetailsActivity's
 * NextStopFragment; it returns RESULT_OK once the signature is sent.
 * <p>
 * Send needs both a drawing and the signer's name. The signature is posted as a TIFF to
 * /images/O/{order_id} with the "description" parameter "Signature - {name}".
 */
public class SignatureCaptureActivity extends LmeDriverActivity {

    public final String functionalArea = "D";

    private CoordinatorLayout mLayout;
    private FrameLayout mSignLayout;
    private EditText mName;
    private Button mBtnClear;
    private Button mBtnSend;
    private Signature mSignature;

    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_capture, false, functionalArea);
        setTitle(R.string.signature_capture_title);

        mLayout = (CoordinatorLayout) findViewById(R.id.signatureCaptureLayout);
        mSignLayout = (FrameLayout) findViewById(R.id.signatureCapturePad);
        mName = (EditText) findViewById(R.id.signatureCaptureName);
        mBtnClear = (Button) findViewById(R.id.signatureCaptureClear);
        mBtnSend = (Button) findViewById(R.id.signatureCaptureSend);
        TextView header = (TextView) findViewById(R.id.signatureCaptureHeader);

        mOrderId = getIntent().getStringExtra("order_id");
        RowMovement move = (RowMovement) getIntent().getSerializableExtra("move");

        // For example "Order 1234 / Movement 5678".
        StringBuilder headerText = new StringBuilder();
        if (!Util.isEmptyString(mOrderId)) {
            headerText.append("Order ").append(mOrderId);
        }
        if (move != null && !Util.isEmptyString(move.getId())) {
            if (headerText.length() > 0) {
                headerText.append(" / ");
            }
            headerText.append("Movement ").append(move.getId());
        }
        header.setText(headerText.toString());

        // The signature view is built here, like in ltldrivers.SignatureDialogFragment, and fills
        // the pad.
        mSignature = new Signature(this, null, mSignLayout, mLayout);
        mSignature.setBackgroundColor(Color.WHITE);
        mSignLayout.addView(mSignature, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignature.clear();
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignature();
            }
        });
    }

    private void sendSignature() {
        if (Util.isEmptyString(mOrderId)) {
            Toast.makeText(this, "There is no order to attach the signature to.", Toast.LENGTH_LONG).show();
            return;
        }
        String name = mName.getText() == null ? "" : mName.getText().toString().trim();
        if (!mSignature.hasDrawing() || name.isEmpty()) {
            Toast.makeText(this, "Please fill in both a name and a signature.", Toast.LENGTH_LONG).show();
            return;
        }

        // The drawing cache is enabled on the container before save() reads it.
        mSignLayout.setDrawingCacheEnabled(true);
        mSignature.save(mSignLayout);
        Bitmap bitmap = mSignature.getBitmap();
        if (bitmap == null) {
            Toast.makeText(this, "Could not capture the signature.", Toast.LENGTH_LONG).show();
            return;
        }

        Util.hideSoftKeyboard(this);
        new SendSignatureTask(name).execute(bitmap);
    }

    /**
     * Encodes the signature as TIFF and posts it to /images/O/{order_id}.
     */
    private class SendSignatureTask extends AsyncTask<Bitmap, Void, Boolean> {
        private final String mSigner;
        private String mMessage = "";

        SendSignatureTask(String signer) {
            mSigner = signer;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mBtnSend.setEnabled(false);
            mBtnClear.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            try {
                byte[] tiff = CreateImageActivity.encodeTiff(getApplicationContext(), bitmaps[0]);
                if (tiff == null) {
                    mMessage = "Could not prepare the signature image.";
                    return false;
                }
                mMessage = CreateImageActivity.postTiff(getApplicationContext(), "O", mOrderId, "Signature - " + mSigner, tiff);
                return mMessage == null;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to send signature", e);
                mMessage = String.valueOf(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressBar.setVisibility(View.GONE);
            if (success) {
                Toast.makeText(SignatureCaptureActivity.this, "Signature sent.", Toast.LENGTH_SHORT).show();
                Intent result = new Intent();
                result.putExtra("order_id", mOrderId);
                setResult(RESULT_OK, result);
                finish();
            } else {
                mBtnSend.setEnabled(true);
                mBtnClear.setEnabled(true);
                Toast.makeText(SignatureCaptureActivity.this, "Could not send the signature: " + mMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
