/*
 * Bundles lists of names and white and grey icon values; the constructor takes names first and
 * keeps the caller's list objects, so later changes to them show here.
 */
package com.landafen.Models;

import java.util.ArrayList;

public class DrawerSubItemStruct {

    public ArrayList<Integer> whiteIconList;
    public ArrayList<Integer> greyIconList;
    public ArrayList<String> nameList;

    public DrawerSubItemStruct(ArrayList<String> nameList, ArrayList<Integer> whiteIcon, ArrayList<Integer> greyIcon)
    {
        whiteIconList = whiteIcon;
        greyIconList = greyIcon;
        this.nameList = nameList;
    }
}
