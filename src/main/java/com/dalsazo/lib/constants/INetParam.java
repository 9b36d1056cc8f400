/*
 * Collects parameter key strings shared by network requests, so each field is spelled the same way
 * wherever a request body or query is built.
 */
package com.dalsazo.lib.constants;

/**
 * Description: 用于通用的请求参数
 */

public interface INetParam {
    String TYPE = "type";
    /**
     * Unlike its neighbours, this holds a content type value rather than a field name.
     */
    String TYPE_JSON = "application/json";
    String DATA = "data";
    /**
     * The constant name and the sent key differ; requests carry customerNo.
     */
    String CUSTOMER_ACCOUNT = "customerNo";
    String CHILDREN = "children";
    String TITLE = "title";

    String DEADLINE = "deadline";
    String ID = "id";
    String NODE_TYPE = "nodeType";
    String REASON = "reason";
    String NODE_ID = "nodeId";
    String APPROVAL = "approval";
    String DEVICE_ID = "deviceId";//设备ID
    String DEVICES = "devices";//设备ID列表

    String TRANSFER_PEOPLE_ID = "transferPeopleId";//分派人员的id

    String RECEIPT_DEVICE_BOS = "receiptDeviceBOS";
    String EXTENSION = "extension";
    String DESIGNATOR = "designator";

    String PROCESS_ID = "processId";
    String WORK_TYPE = "workType";
    String WORK_ID = "workId";
    String BEWRITE = "bewrite";
    String CAPTCHA = "captcha";
    String OVERDUE = "overdue";

    String PHONE = "phone";
    String ACCOUNT = "account";
    String ACCOUNT_PWD = "password";
    String PROJECT_ID = "projectId";
    String PRIORITY = "priority";
    String ORDER_STATUS = "orderStatus";
    String OBS_IDS = "obsIds";
    String PAGE_NO = "pageNo";//分页中的页码
    String PAGE_SIZE = "pageSize";//分页中每页的条数
}
