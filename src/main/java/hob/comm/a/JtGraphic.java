package hob.comm.a;

import hob.te.Soul;

/**
 * Base for graphics handlers that process outbound data and build inbound data. It also holds the
 * top-level meta command.
 */
public abstract class JtGraphic implements GraphicInfo {

/*----------------------------------------------------------------------------*\
 * GddmMainInit
 * ~~~~~~~~~~~~
 * Main initialization function for GDDM (Graphics Data Display Manager) objects.
 *
\*----------------------------------------------------------------------------*/
    public abstract void GddmMainInit (DS3270 pDs3270, Soul parent);

/*----------------------------------------------------------------------------*\
 *GDDMoutbound(...)
 * processing of outbound data segments
\*----------------------------------------------------------------------------*/
    public abstract int GDDMoutbound(byte abyData[]);

/*----------------------------------------------------------------------------*\
 * GDDMOutbReset
 *
 * outbound reset with the given flag bytes
\*----------------------------------------------------------------------------*/
    public abstract int GDDMOutbReset(byte bFlagHigh, byte bFlagLow);

/*------------------------------------------------------------------------------*\
 * ProcessAidButtons
 * ~~~~~~~~~~~~~~~~~
 * processing of AID key press in GDDM
 * after processing it is decided, what AID code is filled in the inbound
 * data stream.
\*------------------------------------------------------------------------------*/
    public abstract int ProcessAidButtons(int iButtonId);

/*----------------------------------------------------------------------------*\
 * GenerateGDataInbound
 * ~~~~~~~~~~~~~~~~~~~~
 * Preparing of the inbound data stream
 * after aid-press - fill inbound data segment with data about action through key
 * press
\*----------------------------------------------------------------------------*/
    public abstract boolean GenerateGDataInbound(int iInbCode);

/*----------------------------------------------------------------------------*\
 * IsAlphaTxFlagSet
 * ~~~~~~~~~~~~~~~~
 * returns the indicator iALPHATX
\*----------------------------------------------------------------------------*/
    public abstract boolean IsAlphaTxFlagSet();

/*----------------------------------------------------------------------------*\
 * GetGraInboundData
 * ~~~~~~~~~~~~~~~~~~~
 * returns the graphic inbound data
\*----------------------------------------------------------------------------*/
    public abstract byte[] GetGraInboundData();

/*----------------------------------------------------------------------------*\
 * GetGraInbDataLen
 * ~~~~~~~~~~~~~~~~~~~
 * returns the length of the graphic inbound data
\*----------------------------------------------------------------------------*/
    public abstract int GetGraInbDataLen();


    /**
     * Never null after construction, so subclasses can use it directly.
     */
    protected GrMetaCmd gmcMetaCmds;

    public JtGraphic () {
          // The new GrMetaCmd has a null command vector, so rendering it draws nothing until
          // setMetaCmds supplies one.
          gmcMetaCmds = new GrMetaCmd ();
    }


}
