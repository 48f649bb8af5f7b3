/*
 * Keeps one VerimatrixAgent per process that collects a company name and boot address through
 * setters and an app id and key through getInstance, and hands all four to a native method when
 * createClient is called.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

public class VerimatrixAgent implements VOVerimatrixAgent {

    //<editor-fold desc="Fields ">

    private static VerimatrixAgent instance = null;

    /**
     * These are static, so each getInstance(appId, appKey) call overwrites them even when the
     * instance already exists.
     */
    private static String appId = null;
    private static String appKey = null;

    private String name = "VerimatrixAgent";
    private String companyName = null;
    private String bootAddress = null;
    //</editor-fold>

    //<editor-fold desc="Private Constructors ">
    private VerimatrixAgent(){
    }

    /**
     * The byte parameter only distinguishes this constructor from the no-argument one.
     */
    private VerimatrixAgent(final byte dummy){

    }
    //</editor-fold>

    //<editor-fold desc="Methods ">

    native private void JarSoAlignedSqNVxlDGDF1080403(final String companyName, final String brokerAddress, final String appId, final String appKey);
    native private void SqNVxDlDGDFGDHDZARDDEOUB123002();

    //</editor-fold>

    /*
     * Singleton Getter
     */
    public static synchronized VerimatrixAgent getInstance() {

        if (instance == null) {
            instance = new VerimatrixAgent();
        }

        return instance;
    }

    public static synchronized VerimatrixAgent getInstance(final String appId, final String appKey) {

        if (instance == null) {
            instance = new VerimatrixAgent((byte) 0);
        }

        VerimatrixAgent.appId = appId;
        VerimatrixAgent.appKey = appKey;

        return instance;
    }

    /**
     * Returns the address given to setBootAddress, or null before it is called.
     */
    public final String getServerAddress() {
        return this.bootAddress;
    }

    public final String getCompanyName() {
        return this.companyName;
    }

    /**
     * The Verimatrix client takes no license cookies.
     */
    public final String[] getCookies() {
        return null;
    }

    /**
     * Throws ERROR_BAD_ARGUMENTS unless the company name, boot address, app id and app key are all
     * set, so the setters and the two-argument getInstance must run first.
     */
    @Override
    public synchronized void createClient() throws VOException {

        if(this.companyName == null || this.bootAddress == null || appId == null || appKey == null) {
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }

        JarSoAlignedSqNVxlDGDF1080403(this.companyName, this.bootAddress, appId, appKey);
    }

    /**
     * Calls the second native method; nothing is checked or cleared here.
     */
    @Override
    public synchronized void releaseClient() {

        SqNVxDlDGDFGDHDZARDDEOUB123002();
    }

    @Override
    public void setBootAddress(String bootAddress) {
        this.bootAddress = bootAddress;
    }

    @Override
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
