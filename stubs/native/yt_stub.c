/* Stand-in for the liveness engine's native libraries YTNextCV and YTFaceReflect: empty, so that
   System.loadLibrary succeeds; the Java side calls no native method of theirs. */
void yt_stub(void) {}
