/*
 * Helpers that choose the lowest speed or delay value from VPN node lists and ping reports. A
 * shared instance also walks the groups of a node response by recursion, group by group and node
 * by node, after storing the listener passed to measureSpeed.
 */
package sdk.nextgenvpn.utils;

import androidx.annotation.NonNull;

import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList;
import com.valvimex.velnoria.api.http.beans.response.NodeListBean;
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.nextgenvpn.NgvPingManager;

public class MeasureSpeedUtils {

    private static MeasureSpeedUtils measureSpeedUtils = new MeasureSpeedUtils();

    private MeasureSpeedUtils() {
    }

    /**
     * Returns the shared instance, which is created when the class loads; the locked null check
     * only builds a new one if the field is null.
     */
    public static MeasureSpeedUtils getMeasureSpeedManager() {
        if (measureSpeedUtils == null) {
            synchronized (MeasureSpeedUtils.class) {
                if (measureSpeedUtils == null) {
                    measureSpeedUtils = new MeasureSpeedUtils();
                }
            }
        }
        return measureSpeedUtils;
    }


    private OnMeasureListener measureListener;

    private void parentMatch(List<ConnectNodeList> connectNodeList, int parentIndex) {
        // Stops once the group index reaches the list size, which ends the walk over all groups.
        if (connectNodeList.size() == parentIndex) {//遍历完
            return;
        }
        List<NodeListBean> nodeList = connectNodeList.get(parentIndex).getNodeList();
        pingSpeed(connectNodeList, nodeList, 0, parentIndex);

    }

    private void pingSpeed(List<ConnectNodeList> connectNodeList, List<NodeListBean> nodeList, int itemIndex, int parentIndex) {
        // When every node in this group has been visited, the walk moves on to the next group.
        if (nodeList.size() == itemIndex) {
            parentIndex++;
            parentMatch(connectNodeList, parentIndex);
            return;
        }
        NodeListBean nodeBean = nodeList.get(itemIndex);
    }

    public void measureSpeed(@NonNull VpnNodesRes response, @NonNull OnMeasureListener listener) {
        this.measureListener = listener;
        List<ConnectNodeList> connectList = response.getConnectList();
        parentMatch(connectList, 0);
    }

    /**
     * ping 数据
     *
     */
    public void startPing(String ip) {

    }

    /**
     * 测速完成回调
     */
    public interface OnMeasureListener {
        void onMeasureFinish(int parent, int item);
    }

    /**
     * Keeps the node with the lowest getNetSpeed across all groups and skips null nodes. Because
     * the comparison is strict, the earliest node wins ties. Returns null when no node is present.
     */
    public NodeListBean getFastestNode(VpnNodesRes res) {
        NodeListBean nodeList = null;
        for (ConnectNodeList connectNodeList : res.getConnectList()) {
            for (NodeListBean node : connectNodeList.getNodeList()) {
                if (node != null) {
                    if (nodeList == null) {
                        nodeList = node;
                        continue;
                    }
                    if (nodeList.getNetSpeed() > node.getNetSpeed()) {
                        nodeList = node;
                    }
                }
            }
        }
        return nodeList;
    }

    public static NgvPingManager.Report smallDelayReport(List<NgvPingManager.Report> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        NgvPingManager.Report mReport = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            NgvPingManager.Report temp = list.get(i);
            // A delay of 0 is treated as unmeasured: it never replaces the current pick, and a
            // current pick of 0 is replaced by any nonzero delay. Delays 0, 40, 25 give 40 and
            // then 25. If all are 0, the first report is returned.
            if (temp.pingDelayMs != 0 && (mReport.pingDelayMs == 0 || mReport.pingDelayMs > temp.pingDelayMs)) {
                mReport = temp;
            }
        }
        return mReport;
    }


    /**
     * 排列数据
     */
    public NodeListBean sortData(List<NodeListBean> results) {
        if (results == null || results.size() == 0)
            return null;
        int index = 0;
        NodeListBean temp;
        temp = results.get(0);
        for (int i = 1; i < results.size(); i++) {
            NodeListBean firstNode = results.get(index);
            NodeListBean lastNode = results.get(i);
            // Index tracks the current minimum, and on equal speeds it moves to the later element.
            // Speeds 30, 10, 10 therefore return the last node.
            if (firstNode.getNetSpeed() < lastNode.getNetSpeed()) {
                temp = results.get(index);
            } else {
                temp = results.get(i);
                index = i;
            }
        }
        return temp;
    }

    public static <T> T smallNodeNetSpeed(List<T> list) {
        if (list == null) {
            return null;
        }
        T temp = null;
        for (Object o : list) {
            // Elements that are neither node type are ignored, and zero speeds are skipped. The
            // result is null if no element has a nonzero speed.
            if (o instanceof NodeListBean) {
                NodeListBean node = ((NodeListBean) o);
                if (node.getNetSpeed() != 0 && (temp == null || ((NodeListBean) temp).getNetSpeed() > node.getNetSpeed())) {
                    temp = (T) o;
                }
            } else if (o instanceof ConnectNodeList) {
                ConnectNodeList connectNodeList = (ConnectNodeList) o;
                if (connectNodeList.getNetSpeed() != 0 && (temp == null || ((ConnectNodeList) temp).getNetSpeed() > connectNodeList.getNetSpeed())) {
                    temp = (T) connectNodeList;
                }
            }
        }
        return temp;
    }

    public static NgvPingManager.Report smallPingReport(HashMap<String, NgvPingManager.Report> reports) {
        ArrayList<NgvPingManager.Report> tempList = new ArrayList<>();
        // Values are copied in HashMap iteration order, which decides which report wins ties or is
        // returned when every delay is 0.
        for (String key : reports.keySet()) {
            tempList.add(reports.get(key));
        }
        return smallDelayReport(tempList);
    }

}
