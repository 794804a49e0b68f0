/*
 * Holds one domain's IP list and hands out its addresses round-robin through next, or always the
 * first through first; each call records the returned address as the current one.
 */
package com.syvero.tdns.entitys;

import java.util.List;

/**
 * 域名对象
 */
public class Domain {

    //域名
    private String domain;
    //IP列表
    private List<String> ips;
    //当前ip地址的指针的索引
    private int pc;
    private String currentIp;

    public Domain(String domain, List<String> ips) {
        this.domain = domain;
        this.ips = ips;
    }

    /**
     * 获取下一个可用IP地址
     *
     * @return IP地址
     */
    public String next() {
        String returnIp = "";
        // An empty list returns an empty string without touching the index.
        if (ips.size() > 0) {
            synchronized (this) {
                // The index wraps before reading, e.g. with three IPs the calls return index 0, 1,
                // 2, then 0 again; setPc can move it.
                if (pc > ips.size() - 1) {
                    pc = 0;
                }
                returnIp = ips.get(pc);
                pc++;
            }
        }
        currentIp = returnIp;
        return returnIp;
    }

    /**
     * 返回IP 列表
     */
    public List<String> getIpList() {
        return ips;
    }

    /**
     * 获取IP列表的首个IP地址
     *
     * @return IP地址
     */
    public String first() {
        // A null list yields an empty string instead of throwing.
        if (ips == null) {
            return "";
        } else {
            String returnIp = ips.get(0);
            currentIp = returnIp;
            return returnIp;
        }
    }

    public String getDomain() {
        return domain;
    }

    public String getCurrentIp() {
        return currentIp;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public void setCurrentIp(String currentIp) {
        this.currentIp = currentIp;
    }

    public void setPc(int pc) {
        this.pc = pc;
    }

}
