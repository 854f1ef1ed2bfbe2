/*
 * Plain holder describing a transition between two sets of elements. It carries the kind, order,
 * blend type, two durations, element lists and file paths. getTotalDuration derives the transition
 * length from the kind.
 */
package com.galmelix.zhang.gles20.transation;

import com.galmelix.zhang.gles20.parent.Element;
import com.galmelix.zhang.gles20.utils.RenderConst;

import java.util.List;

public class Transation {

    private TransType type;
    private TransOrder order;
    private RenderConst.FusionType fusionType;
    /**
     * getTotalDuration unboxes both durations, so they must not be set to null.
     */
    private Integer firstDuration = 0;
    private Integer secondDuration = 0;
    private List<Element> srcList;
    private List<Element> dstList;
    private String srcPath;
    private String dstPath;
    private String maskPath;

    public TransType getType() {
        return type;
    }

    public void setType(TransType type) {
        this.type = type;
    }

    public TransOrder getOrder() {
        return order;
    }

    public void setOrder(TransOrder order) {
        this.order = order;
    }

    public RenderConst.FusionType getFusionType() {
        return fusionType;
    }

    public void setFusionType(RenderConst.FusionType fusionType) {
        this.fusionType = fusionType;
    }

    public Integer getFirstDuration() {
        return firstDuration;
    }

    public void setFirstDuration(Integer firstDuration) {
        this.firstDuration = firstDuration;
    }

    public Integer getSecondDuration() {
        return secondDuration;
    }

    public void setSecondDuration(Integer secondDuration) {
        this.secondDuration = secondDuration;
    }

    public List<Element> getSrcList() {
        return srcList;
    }

    public void setSrcList(List<Element> srcList) {
        this.srcList = srcList;
    }

    public List<Element> getDstList() {
        return dstList;
    }

    public void setDstList(List<Element> dstList) {
        this.dstList = dstList;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getDstPath() {
        return dstPath;
    }

    public void setDstPath(String dstPath) {
        this.dstPath = dstPath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    /**
     * For TransInTurn with durations 500 and 300 this returns 800. For TransOverlay it returns 500
     * and ignores secondDuration. A null type gives 0.
     */
    public int getTotalDuration() {
        if (type == TransType.TransInTurn){
            return firstDuration + secondDuration;
        }else if (type == TransType.TransOverlay) {
            return firstDuration;
        }
        return 0;
    }


    /**
     * Chooses how getTotalDuration combines the two durations.
     */
    public enum TransType{

        //重叠
        TransOverlay,

        //接替
        TransInTurn
    }

    //顺序
    public enum TransOrder{

        //在下
        TransNextDown,

        //在上
        TransNextAbove
    }
}
