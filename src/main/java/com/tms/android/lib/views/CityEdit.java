/*
 * A text field for a city with a search button beside it, laid out in one horizontal row. The
 * selected RowCity is kept apart from the typed text: setCity writes the city's text into the
 * field, but editing the field does not change the city. Only the city survives a save and
 * restore, and the field's text is rebuilt from it. The button does nothing until a click listener
 * is set; the intent aimed at CitySearchActivity is only built here and handed out by getIntent.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tms.android.lib.R;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.models.RowCity;

@Deprecated
public class CityEdit extends LinearLayout {
   protected EditText _text;

   protected RowCity city;
   protected ImageButton _button;
   protected View.OnClickListener listener;
   protected Intent i = new Intent();

   public CityEdit(Context context, AttributeSet attrs) {
      super(context, attrs);

      // The application context ties the intent to the app rather than to the hosting activity;
      // the intent is not started in this class.
      i.setClass(context.getApplicationContext(), CitySearchActivity.class);

      createChildControls(context);
   }

   /**
    * Returns whatever is in the field, which may not match the selected city if the user typed
    * over it.
    */
   public String getText() {
      return _text.getText().toString();
   }

   public void setText(String text) {
      _text.setText(text);
   }

   public Intent getIntent() {
      return this.i;
   }

   public void setEditEnabled(boolean value) {
      _text.setEnabled(value);
   }

   public void setEditFocusable(boolean value) {
      _text.setFocusable(value);
   }

   public void setButtonEnabled(boolean value) {
      _button.setEnabled(value);
   }

   public void setButtonVisible(boolean value) {
      _button.setVisibility((value ? View.VISIBLE : View.GONE));
   }

   @Override
   public void setFocusable(boolean focusable) {
      // The layout's own focusability is left unchanged; only the two children are set.
      _button.setFocusable(focusable);
      _text.setFocusable(focusable);
   }

   @Override
   public void setEnabled(boolean value) {
      // As with setFocusable, only the children change; the layout's own enabled state stays as it
      // was.
      setEditEnabled(value);
      setButtonEnabled(value);
   }

   public void setButtonOnClickListener(View.OnClickListener value) {
      listener = value;
      _button.setOnClickListener(value);
   }

   public View.OnClickListener getButtonOnClickListener() {
      return listener;
   }

   public EditText getEditText() {
      return this._text;
   }

   public void setCity(RowCity city) {
      this.city = city;
      // The field is cleared first so that a null city leaves it empty rather than showing the
      // previous city.
      _text.setText("");

      if (city == null)
         return;

      _text.setText(city.toString());
   }

   public RowCity getCity() {
      return this.city;
   }

   protected void createChildControls(Context context) {
      setBackgroundColor(getResources().getColor(R.color.full_alpha));
      setOrientation(LinearLayout.HORIZONTAL);
      setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

      // setup edit layout parameters
      _text = new EditText(context);
      _text.setSingleLine();
      _text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
      _text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

      // The weight of 1.0 lets the edit field take all the width the button does not use.
      LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            1.0f);
      addView(_text, editParams);

      // setup button layout parameters
      _button = new ImageButton(context);
      _button.setImageResource(R.drawable.ic_search_black_active);
      _button.setAdjustViewBounds(true);
      // The background is mutated before its alpha is changed, so other views sharing the same
      // drawable keep full opacity; 65 of 255 is roughly a quarter opaque.
      _button.getBackground().mutate().setAlpha(65);
      _button.setScaleType(ImageView.ScaleType.CENTER_CROP);
      
      
      RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      buttonParams.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
      buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());

      addView(_button, buttonParams);
   }

   @Override
   protected Parcelable onSaveInstanceState() {
      Parcelable superState = super.onSaveInstanceState();
      return new SavedState(superState, this.city);
   }

   @Override
   protected void onRestoreInstanceState(Parcelable state) {
      // The cast assumes the state came from onSaveInstanceState above; the field's text is
      // restored only when a city was saved.
      SavedState savedState = (SavedState) state;
      super.onRestoreInstanceState(savedState.getSuperState());
      this.city = savedState.getCity();

      if (city != null)
         setText(city.toString());
   }

   @Override
   protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
      // Only this view's own state is saved, so the EditText does not store its text; text typed
      // without choosing a city is lost on restore.
      super.dispatchFreezeSelfOnly(container);
   };

   @Override
   protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
      super.dispatchThawSelfOnly(container);
   };

   protected static class SavedState extends BaseSavedState {
      private RowCity city;

      private SavedState(Parcelable superState, RowCity city) {
         super(superState);
         this.city = city;
      }

      public RowCity getCity() {
         return this.city;
      }

      public SavedState(Parcel source) {
         super(source);
         // Fields are read in the same order writeToParcel writes them: the superclass state
         // first, then the city.
         this.city = (RowCity) source.readSerializable();
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
         super.writeToParcel(dest, flags);
         // The city is written as a Serializable, so any object it references must be serializable
         // too.
         dest.writeSerializable(city);
      }

      /**
       * The Parcelable mechanism uses this creator to rebuild SavedState instances from a parcel.
       */
      public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
         public SavedState createFromParcel(Parcel source) {
            return new SavedState(source);
         }

         public SavedState[] newArray(int size) {
            return new SavedState[size];
         }
      };
   }
}
