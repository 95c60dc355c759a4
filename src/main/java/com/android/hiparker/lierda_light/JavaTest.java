/*
 * Prints the sine of 180 degrees after converting to radians.
 */
package com.android.hiparker.lierda_light;

public class JavaTest {

    public static void main(String[] arges){

        double Angle=180;
        double h= Math.sin(Angle/180.0*Math.PI);

        System.out.println(h);
    }

}
