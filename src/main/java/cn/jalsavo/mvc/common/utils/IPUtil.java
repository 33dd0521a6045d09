/*
 * Static helper, never instantiated, that picks one network address for the local machine.
 */
package cn.jalsavo.mvc.common.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import lombok.SneakyThrows;

public final class IPUtil {

    private IPUtil() {
    }

    /**
     * 获取本机的ip地址：优先取已启用网卡上的非回环内网地址，否则取 InetAddress.getLocalHost()
     * @return 本机地址
     */
    @SneakyThrows
    public static InetAddress getLocalHostExactAddress() {
        // Interfaces and their addresses are checked in the order the system lists them, so with
        // several site-local addresses the first one found wins; the checked exceptions these
        // network calls declare are rethrown unchecked through @SneakyThrows.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp()) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address.isSiteLocalAddress()) {
                    return address;
                }
            }
        }
        return InetAddress.getLocalHost();
    }
}
