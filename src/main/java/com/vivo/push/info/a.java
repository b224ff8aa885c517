/*
 * Extends b with six private fields, each paired with a getter and a setter: I/O for q, J/P for v,
 * K/R for u, L/S for r, M/T for t, N/Q for s. Fields that are never set keep the Java defaults of
 * 0, null or false.
 */
package com.vivo.push.info;

public class a extends b {
   private int q;
   private String r;
   private boolean s;
   private String t;
   private int u;
   private int v;

   public int I() {
      return this.q;
   }

   public int J() {
      return this.v;
   }

   public int K() {
      return this.u;
   }

   public String L() {
      return this.r;
   }

   public String M() {
      return this.t;
   }

   public boolean N() {
      return this.s;
   }

   public void O(int q) {
      this.q = q;
   }

   public void P(int v) {
      this.v = v;
   }

   public void Q(boolean s) {
      this.s = s;
   }

   public void R(int u) {
      this.u = u;
   }

   public void S(String r) {
      this.r = r;
   }

   public void T(String t) {
      this.t = t;
   }
}
