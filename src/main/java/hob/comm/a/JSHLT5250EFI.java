/*
 * Holds package-visible short, byte and byte array fields with no methods.
 */
package hob.comm.a;

class JSHLT5250EFI {
    short   icursta;
    short   icurend;
    short   ifield;
    byte   byreseq;
    byte   ContField;
    byte   cursor_progression;
    byte   strSELpos[];
    byte   strSELout[];
    
}
