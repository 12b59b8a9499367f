// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher.Job and its Builder).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    private final Class<? extends JobService> service;
    private final String tag;
    private final int[] constraints;
    private final boolean replaceCurrent;
    private final boolean recurring;
    private final Bundle extras;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        constraints = b.constraints;
        replaceCurrent = b.replaceCurrent;
        recurring = b.recurring;
        extras = b.extras;
    }

    public String getService() {
        return service.getName();
    }

    Class<? extends JobService> getServiceClass() {
        return service;
    }

    @Override public String getTag() { return tag; }

    @Override public int[] getConstraints() { return constraints; }

    @Override public boolean isRecurring() { return recurring; }

    @Override public Bundle getExtras() { return extras; }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int[] constraints = new int[0];
        private boolean replaceCurrent;
        private boolean recurring;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            // Only service and tag are checked here; the library's validator also rejects other
            // bad settings with ValidationException.
            if (service == null || tag == null) {
                throw new IllegalStateException("Job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
