/*
 * Mutable holder for one service entry: an int image value, a text and a phone string, set through
 * the constructor or directly.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

public class DyOneServiceBean  {
    public int oS_Image;
    public String oS_Text;
    public String oS_Phone;

    public DyOneServiceBean() {
    }

    public DyOneServiceBean(int ignource, String oS_Text,String oS_Phone) {
        this.oS_Image = ignource;
        this.oS_Text = oS_Text;
        this.oS_Phone = oS_Phone;
    }
}
