/*
 * Serializable holder for one recommended sticker pack's id, name, icon address, archive address
 * and description.
 */
package com.calsatec.module.bean;

import java.io.Serializable;

/**
 * 表情商店推荐的表情包（toon://faceShopProvider/getRecommendFaceBagList 的一项）。
 */
public class TNPFaceShopOutputForm implements Serializable {

    private String faceBagId;
    private String faceBagName;
    private String iconUrl;
    private String zipUrl;
    private String description;
}
