package com.jalsazo.graph.model.graphstate;

import com.jalsazo.graph.constant.DataLineState;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder fixes the element order. Each listed name must match a getter/setter pair.
 */
@XmlRootElement(name = "uiModel")
@XmlType(propOrder = { "dataLineStateMap", "dataLineModelList", "yAxisOrderList", "xAxis", "yAxis" })
public class GraphStateUIModel {
    // The keys are DataLineState constants, so at most one flag is kept per state.
    private Map<DataLineState, Boolean> dataLineStateMap;
    private List<GraphStateDataLineModel> dataLineModelList;
    // contains yaxis names in the order in which they are placed
    private List<String> yAxisOrderList;
    // Each x-axis entry carries its own cursors and thresholds. The y axes use the plainer
    // GraphStateAxis.
    private List<GraphStateXAxis> xAxis;
    private List<GraphStateAxis> yAxis;

    /**
     * @return the dataLineStateMap
     */
    public Map<DataLineState, Boolean> getDataLineStateMap() {
        return dataLineStateMap;
    }

    /**
     * @return the dataLineModelList
     */
    public List<GraphStateDataLineModel> getDataLineModelList() {
        return dataLineModelList;
    }

    /**
     * @return the yAxisOrderList
     */
    public List<String> getyAxisOrderList() {
        return yAxisOrderList;
    }

    /**
     * @param dataLineStateMap
     *            the dataLineStateMap to set
     */
    public void setDataLineStateMap(Map<DataLineState, Boolean> dataLineStateMap) {
        this.dataLineStateMap = dataLineStateMap;
    }

    /**
     * @param dataLineModelList
     *            the dataLineModelList to set
     */
    public void setDataLineModelList(List<GraphStateDataLineModel> dataLineModelList) {
        this.dataLineModelList = dataLineModelList;
    }

    /**
     * @param yAxisOredrList
     *            the yAxisOrderList to set
     */
    public void setyAxisOrderList(List<String> yAxisOredrList) {
        // The parameter is spelled differently, but the assignment still targets the field.
        yAxisOrderList = yAxisOredrList;
    }

    /**
     * @return the xAxis
     */
    public List<GraphStateXAxis> getxAxis() {
        return xAxis;
    }

    /**
     * @param xAxis
     *            the xAxis to set
     */
    public void setxAxis(List<GraphStateXAxis> xAxis) {
        this.xAxis = xAxis;
    }

    /**
     * @return the yAxis
     */
    public List<GraphStateAxis> getyAxis() {
        return yAxis;
    }

    /**
     * @param yAxis
     *            the yAxis to set
     */
    public void setyAxis(List<GraphStateAxis> yAxis) {
        this.yAxis = yAxis;
    }
}
