/*
 * Holds package-visible byte fields and one short, with no methods or behaviour of its own.
 */
package hob.comm.a;

class JSHLT5250WPL {
    byte    wplF1;
    byte    wplF2;
    byte    wplF3;
    byte    wplpn1;
    byte    wplpn2;
    byte    wplli1;
    byte    wplli2;
    byte    wplli3;
    byte    wpllmo;
    byte    wplino;
    byte    wplsli;
    short   wplilno;
}
