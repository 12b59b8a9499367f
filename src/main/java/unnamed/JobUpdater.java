package unnamed;

import com.evernote.android.job.JobRequest;

public class JobUpdater {
    public static int findMatchingJobId(JobRequest newRequest) {
        if (newRequest.o()) {
            for (JobRequest job : no.a().a(newRequest.b())) {
                if (newRequest.f() == job.f() && newRequest.e() == job.e() && newRequest.h() == job.h() && newRequest.i() == job.i() && newRequest.c() == job.c() && newRequest.d() == job.d() && newRequest.p() == job.p() && newRequest.g() == job.g() && newRequest.j() == job.j() && newRequest.m() == job.m() && newRequest.k() == job.k() && newRequest.l() == job.l()) {
                    return job.a();
                }
            }
            return newRequest.v();
        }
        throw new IllegalArgumentException("Only update current jobs can be updated");
    }
}
