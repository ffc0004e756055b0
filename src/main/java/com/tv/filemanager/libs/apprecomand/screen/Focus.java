/*
 * A single-method callback that receives a focus gained/lost flag.
 */
package com.tv.filemanager.libs.apprecomand.screen;

public interface Focus {

    public void focusChanged(boolean hasFocus);
}
