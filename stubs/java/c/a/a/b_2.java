// Stand-in for the unknown reveal helper's callback (c.a.a in the app), written for this project:
// a() runs when the animation starts, b() when it ends (the caller's action).
package c.a.a;

public interface b_2 {
    void a();

    void b();
}
