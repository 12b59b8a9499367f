// Stand-in for the Zendesk Support SDK (com.zendesk:sdk), not served by any registry: a support
// ticket to be filed.
package com.zendesk.sdk.model;

import java.util.List;

public class CreateRequest {
    private Long ticketFormId;
    private String subject;
    private String description;
    private List<CustomField> customFields;
    private List<String> tags;

    public void setTicketFormId(Long ticketFormId) {
        this.ticketFormId = ticketFormId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "CreateRequest{form=" + ticketFormId + ", subject=" + subject + ", description=" + description
                + ", customFields=" + customFields + ", tags=" + tags + "}";
    }
}
