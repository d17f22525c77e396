/*
 * One drawer entry: a white and a grey icon value and a name, with isSingle always set true by the
 * constructor.
 */
package com.landafen.Models;

import java.io.Serializable;

public class DrawerItemStruct implements Serializable
{
    public int whiteIcon;
    public int greyIcon;
    public String name;
    public boolean isSingle;

    public DrawerItemStruct(int whiteIcon, int greyIcon, String name) {
        this.whiteIcon = whiteIcon;
        this.greyIcon = greyIcon;
        this.name = name;
        isSingle = true;
    }
}
