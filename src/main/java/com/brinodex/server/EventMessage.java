/*
 * Mutable message posted on the EventBus. Receivers branch on getType and cast getData to the type
 * they expect for that message type; callingClassId is an optional string tag.
 */
package com.brinodex.server;

public class EventMessage {

    private DATATYPE type;
    private Object   data;
    private String   callingClassId;

    public DATATYPE getType() {
        return type;
    }

    public void setType(DATATYPE type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getCallingClassId() {
        return callingClassId;
    }

    public void setCallingClassId(String callingClassId) {
        this.callingClassId = callingClassId;
    }
}
