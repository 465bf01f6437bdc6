/*
 * Groups layout definitions under one category label. The label is either a text name or a
 * drawable resource id, and setCatName renders it onto a TextView.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.model;

import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutDefinitionCategory implements Serializable {
    public ArrayList<LayoutDefinition> layoutDefinitions;
    public String catName;
    public int catRes;

    public LayoutDefinitionCategory(String catName, ArrayList<LayoutDefinition> layoutDefinitions) {
        this.catName = catName;
        this.layoutDefinitions = layoutDefinitions;
    }

    public LayoutDefinitionCategory( int catRes, ArrayList<LayoutDefinition> layoutDefinitions) {
        this.catRes = catRes;
        this.layoutDefinitions = layoutDefinitions;
    }

    /**
     * A non-null catName wins, and the text is shown with all compound drawables cleared.
     * Otherwise the text is emptied and catRes is drawn on the left. A category built with the int
     * constructor therefore shows only an icon.
     */
    public void setCatName(TextView holderTxtCatName){
        if(catName != null){
            holderTxtCatName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holderTxtCatName.setText(catName);
        }
        else{
            holderTxtCatName.setText("");
            holderTxtCatName.setCompoundDrawablesWithIntrinsicBounds(catRes,0,0,0);
        }
    }
}
