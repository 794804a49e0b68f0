/*
 * Answers the address-entry actions. It gathers the known domains, and checks a typed address for
 * format and a known domain before asking the native contact service for its activation status. It
 * also turns a login result code into success or failure. Each handler settles the promise it is
 * given and reads its inputs from the bundle keys set by InputTemailAction's factories.
 */
package com.calsatec.register;

import android.text.TextUtils;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class InputTemailViewState extends AbstractViewState {

    @Action(InputTemailAction.ACTION_GET_DOMAIN)
    public void getDomainList(LightBundle args, ActionPromise promise) {
        args = args == null? new LightBundle() : args;

        //获取域
        List<CdtpDomain> domainList = NativeApiServices.ContactServer.jGetDomainList();
        List<CdtpDomain> orgList = NativeApiServices.ContactServer.jGetLocalOrgDomainList();
        // Organisation domains are appended only when both lists came back; if the main list is
        // null the request is rejected even when organisation domains exist.
        if (domainList!= null && orgList!= null){
            domainList.addAll(orgList);
        }

        if (domainList!= null && domainList.size()>0){
            args.putValue("domainList", domainList);
            promise.resolve(InputTemailAction.ACTION_GET_DOMAIN, args);
        }else {
            promise.reject(InputTemailAction.ACTION_GET_DOMAIN, -1, "获取域失败!");
       }
    }

    /**
     * 是否需要激活码激活
     * @param args
     * @param promise
     */
    @Action(InputTemailAction.ACTION_IS_NEED_ACTIVATE_CODE)
    public void isNeedActivateCode(LightBundle args, ActionPromise promise){
        args = args == null? new LightBundle() : args;

        String userInput = args.getString("userInput", "");

        // Format is checked first; the domain check, which queries the contact service twice, only
        // runs for well-formed input.
        if (checkEmailValid(userInput)) {
            //检测有效性
            boolean isValid = checkAccountValid(userInput);
            if (isValid) {
                args.putValue(InputTemailAction.KEY_CHECK_ACTIVATION_STATUS,
                        NativeApiServices.ContactServer.checkActivationStatus(userInput));
                promise.resolve(args);
            } else {
                promise.reject(InputTemailAction.ACTION_IS_NEED_ACTIVATE_CODE, InputTemailAction.ERROR_ACCOUNT_FAILED, "账户错误!");
            }
        } else {
            promise.reject(InputTemailAction.ACTION_IS_NEED_ACTIVATE_CODE, InputTemailAction.ERROR_FAILED_EMAIL, "邮箱地址错误!");
        }
    }

    private boolean checkEmailValid(String userInput) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(userInput)) {
            String regexEmail = "^[a-z0-9A-Z]+[-a-z0-9A-Z._]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$";
            if (Pattern.matches(regexEmail, userInput)) {
                isValid = true;
            }
        }
        return isValid;
    }

    private boolean checkAccountValid(String userInput) {
        boolean isValid = false;

        if (checkEmailValid(userInput)) {
            String userDomain = userInput.trim().substring(userInput.lastIndexOf('@'));
            List<CdtpDomain> domains = new ArrayList<>();
            List<CdtpDomain> tempDomains = NativeApiServices.ContactServer.jGetDomainList();
            List<CdtpDomain> orgDomains = NativeApiServices.ContactServer.jGetOrgDomainListFromServer(userInput);

            if (tempDomains != null) {
                domains.addAll(tempDomains);
            }
            if (orgDomains != null) {
                domains.addAll(orgDomains);
            }

            for (int i = 0; i < domains.size(); i++) {
                String domain = "@" + domains.get(i).getDomain();
                // Exact, case-sensitive match against each known domain; the first hit ends the
                // loop.
                if (TextUtils.equals(domain, userDomain)) {
                    isValid = true;
                    break;
                }
            }
        }
        return isValid;
    }

    @Action(InputTemailAction.ACTION_LOGIN)
    public void login(LightBundle args, ActionPromise promise) {
        int code = args.getInt("code", -1);
        // Only code 200 counts as success; any other value, including the -1 default for a missing
        // code, is rejected with that value as the error code.
        if (code == 200) {
            promise.resolve(InputTemailAction.ACTION_LOGIN, args);
        } else {
            promise.reject(InputTemailAction.ACTION_LOGIN, code, "登录失败!");

        }
    }

}
