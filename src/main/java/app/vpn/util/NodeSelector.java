/*
 * Chooses VPN nodes from a node response and from ping reports. initialize stores the callback and
 * starts a walk over the connect groups. In that walk, enumerateFrom and enumerateNodes call each
 * other: the first picks the group at an outer index, and the second moves to the next group once
 * the inner index reaches the group's size. The pick methods each scan a list once and keep a
 * running best; they differ in whether they seek the smallest or largest value and whether a zero
 * value counts. One shared instance is created when the class loads.
 */
package app.vpn.util;

import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList;
import com.valvimex.velnoria.api.http.beans.response.NodeListBean;
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import sdk.nextgenvpn.NgvPingManager;

public class NodeSelector {
    /**
     * Set by initialize; each call replaces the previous caller's callback on the shared instance.
     */
    public SelectionCallback callback;
    public static NodeSelector instance = new NodeSelector();

    /**
     * The field is created eagerly, so the locked null check only runs if the public field was set
     * to null.
     */
    public static NodeSelector getInstance() {
        if (instance == null) {
            synchronized (NodeSelector.class) {
                if (instance == null) {
                    instance = new NodeSelector();
                }
            }
        }
        return instance;
    }

    /**
     * 从外层索引开始，依次遍历每组节点
     */
    public final void enumerateFrom(List<ConnectNodeList> result, int startIndex) {
        // Reaching index == size ends the recursion. Each empty group passes through here one
        // outer index later, via enumerateNodes.
        if (result.size() == startIndex) {
            // 外层索引循环到了最外层，自然退出
            return;
        }
        ConnectNodeList connectNodeList = result.get(startIndex);
        List<NodeListBean> nodeLists = connectNodeList.getNodeList();
        enumerateNodes(result, nodeLists, 0, startIndex);
    }

    /**
     * 内层索引到达当前组末尾时转入下一组
     *
     * @param result 全部节点组
     * @param nodeLists 当前组的节点
     * @param nodeStartIndex 内层索引
     * @param startIndex 外层索引
     */
    public final void enumerateNodes(List<ConnectNodeList> result,
                                     List<NodeListBean> nodeLists,
                                     int nodeStartIndex,
                                     int startIndex) {
        // An empty group, or one whose inner index reached its end, hands control to the next
        // outer index.
        if (nodeLists.size() == nodeStartIndex) {
            enumerateFrom(result, startIndex+1);
            return;
        }
        NodeListBean nodeListBean = nodeLists.get(nodeStartIndex);
    }

    public void initialize(@NotNull VpnNodesRes nodesRes, @NotNull SelectionCallback callback) {
        this.callback = callback;
        List<ConnectNodeList> result = nodesRes.getConnectList();
        // The walk starts at outer index 0, so every group is visited.
        enumerateFrom(result, 0);
    }

    public interface SelectionCallback {
        void onResult(int route, int node);
    }

    /**
     * Returns the report with the smallest nonzero pingDelayMs. Zero is skipped as a candidate,
     * but a zero first element is replaced by the first later nonzero one. Example: delays [0, 80,
     * 50] start at 0, switch to 80, then 50 < 80 gives 50. If every delay is zero, the first
     * report is returned.
     */
    public static NgvPingManager.Report pickLowestPing(List<NgvPingManager.Report> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        NgvPingManager.Report reportChild = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            NgvPingManager.Report child = list.get(i);
            if (child.pingDelayMs == 0) {
                continue;
            }
            if (reportChild.pingDelayMs == 0 || reportChild.pingDelayMs > child.pingDelayMs) {
                reportChild = child;
            }
        }
        return reportChild;
    }

    /**
     * Values are gathered in HashMap key-set order, which is unspecified, so among equal delays
     * the winner depends on that order.
     */
    public static NgvPingManager.Report pickLowestPingFromMap(HashMap<String, NgvPingManager.Report> map) {
        ArrayList<NgvPingManager.Report> list = new ArrayList<>();
        for (String o : map.keySet()) {
            list.add(map.get(o));
        }
        return pickLowestPing(list);
    }

    /**
     * Tracks the index of the largest getNetSpeed. The strict < means ties keep the earliest:
     * speeds [3, 7, 7, 2] return the element at index 1.
     */
    public NodeListBean pickHighestSpeed(List<NodeListBean> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        int index = 0;
        NodeListBean node = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            NodeListBean child1 = list.get(index);
            NodeListBean child2 = list.get(i);
            if (child1.getNetSpeed() < child2.getNetSpeed()) {
                index = i;
                node = list.get(index);
            } else {
                node = list.get(index);
            }
        }
        return node;
    }

    /**
     * Keeps the item with the smallest nonzero getNetSpeed, handling NodeListBean and
     * ConnectNodeList. Items of other types are ignored. Example: speeds [0, 5, 3] return the 3.
     * The result is null for a null list or when no item has a nonzero speed.
     */
    public static <T> T pickFastest(List<T> list) {
        if (list == null) {
            return null;
        }
        T bestNode = null;

        for (T item : list) {
            if (item instanceof NodeListBean) {
                NodeListBean node = (NodeListBean) item;
                if (node.getNetSpeed() == 0) {
                    continue;
                }
                if (bestNode == null || ((NodeListBean) bestNode).getNetSpeed() > node.getNetSpeed()) {
                    bestNode = item;
                }
            } else if (item instanceof ConnectNodeList) {
                ConnectNodeList connectNode = (ConnectNodeList) item;
                if (connectNode.getNetSpeed() == 0) {
                    continue;
                }
                if (bestNode == null || ((ConnectNodeList) bestNode).getNetSpeed() > connectNode.getNetSpeed()) {
                    bestNode = item;
                }
            }
        }
        return bestNode;
    }


    public void log(String msg) {
    }

    /**
     * Scans every node in every group, skipping null nodes. Unlike pickFastest, zero speeds count,
     * and the strict > keeps the first minimum. The result is null when no node exists.
     */
    public NodeListBean pickLowestSpeed(VpnNodesRes nodes) {
        List<ConnectNodeList> connectList = nodes.getConnectList();
        NodeListBean lowest = null;
        for (ConnectNodeList connectNodeList : connectList) {
            List<NodeListBean> nodeList = connectNodeList.getNodeList();
            for (NodeListBean nodeListBean : nodeList) {
                if (nodeListBean == null) {
                    continue;
                }
                if (lowest == null || lowest.getNetSpeed() > nodeListBean.getNetSpeed()) {
                    lowest = nodeListBean;
                }
            }
        }
        return lowest;
    }
}
