/*
 * Does arithmetic modulo the prime 929. expTable holds the powers of 3 and logTable maps them back
 * to exponents, so multiply and inverse become table lookups on one shared INSTANCE.
 */
package app.task;

import crypto.CryptoUtil;

public final class GaloisField {
   public static final GaloisField INSTANCE = new GaloisField();
   public final int[] expTable;
   public final int[] logTable;
   public final CryptoUtil one;
   public final CryptoUtil zero;

   public GaloisField() {
      this.expTable = new int[929];
      this.logTable = new int[929];
      int value = 1;

      int i;
      for(i = 0; i < 929; ++i) {
         this.expTable[i] = value;
         value = value * 3 % 929;
      }

      for(i = 0; i < 928; ++i) {
         this.logTable[this.expTable[i]] = i;
      }

      this.zero = new CryptoUtil(this, new int[]{0});
      this.one = new CryptoUtil(this, new int[]{1});
   }

   public final int add(int a, int b) {
      return (a + b) % 929;
   }

   public final int inverse(int a) {
      if(a != 0) {
         int[] exp = this.expTable;
         int[] log = this.logTable;
         // Relies on 3^928 = 1: inverse(3) is exp[927], because 3 times that is exp[928] = 1. The
         // table's 929th entry serves a = 1.
         return exp[928 - log[a]];
      } else {
         throw new ArithmeticException();
      }
   }

   public final int multiply(int a, int b) {
      if(a != 0 && b != 0) {
         int[] exp = this.expTable;
         int[] log = this.logTable;
         return exp[(log[a] + log[b]) % 928];
      } else {
         return 0;
      }
   }
}
