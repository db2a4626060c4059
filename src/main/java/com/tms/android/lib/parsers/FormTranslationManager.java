/*
 * Builds the Android views for a form. Each newline-separated line of the form definition becomes
 * either a caption TextView or an editable CustomEdit. The edits are filled in order from the
 * pipe-separated message text. A single index walks the message values as edit fields are met, so
 * captions use up no value.
 */
package com.tms.android.lib.parsers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tms.android.lib.R;
import com.tms.android.lib.views.CustomEdit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormTranslationManager {
	
	public FormTranslationManager() {}
	
	/**
	 * formNumber must be non-null; "0" appends one more multi-line edit that holds the raw message
	 * text.
	 */
	public ArrayList<View> getDynamicViews(String formDef, String messageText, String formNumber, Activity context) {
		ArrayList<View> viewList = new ArrayList<View>();
		//Field values, derived from the message text.
		String[] formText;
        List<String> fields;
        
        //One form definition line per field
        if(formDef != null)
        	fields = Arrays.asList(formDef.split("\n"));
        else 
        	fields = new ArrayList<String>();
        
		//Field values are separated by |
        if(messageText != null)
        	formText = messageText.split("\\|");
        else 
        	formText = new String[]{" "};
        
        int formTextIndex = 0;
        
        for(String field : fields)
        {
        	if(field.contains("CAP")){
        		TextView tmpView = (TextView) context.getLayoutInflater().inflate(R.layout.textview_basic, null);
                // Keeps everything after the first "CAP", so "CAP Name" shows " Name" with its
                // leading space.
                tmpView.setText(field.substring(field.indexOf("CAP") + 3));
                if(!field.contains("CAP (Y/N)")){
                	tmpView.setPadding(0, 32, 0, 0);
                }
                viewList.add(tmpView);
        	} else {
	        	CustomEdit tmpEdit = (CustomEdit) context.getLayoutInflater().inflate(R.layout.edittext_basic, null);
	        	
	    	    // The array is empty when the message is only pipes, such as "|", because split
	    	    // drops trailing empty values; then every edit stays blank.
	    	    if (formText.length != 0){
	    			//Skips the first value if it is NULL or blank.
	    			if (formTextIndex == 0 && (formText[0] == null || formText[0].equals(" ") || formText[0].equals(""))){
	    				// A blank lead value is skipped once, so "|A|B" splits to "", "A", "B" and
	    				// the first edit gets A. The null-message default of " " is skipped the
	    				// same way.
	    				formTextIndex++;
	    			}
	    			//Sets the next value if one is left.
	    			if (formTextIndex < formText.length) {
	    				tmpEdit.setText(formText[formTextIndex]);
	    				formTextIndex++;
	    			}
	    	    }
	    		tmpEdit.setBackgroundResource(R.drawable.backtext);
	    		viewList.add(tmpEdit);
        	}
        }
        
    	if (formNumber.equals("0")) {
    		CustomEdit t = (CustomEdit) context.getLayoutInflater().inflate(R.layout.edittext_basic, null);
    		t.setMaxLines(100);
    		t.setText(messageText);
    		t.setBackgroundResource(R.drawable.backtext);
    		viewList.add(t);
    	}
        
		return viewList;
	}
	
}
