// Instrument structure
final class Sample {
        /**
         * Plain holder with no methods; all fields are mutable.
         */
        String name;
        int length;
        int finetune;
        int volume;
        int repeat_offset;
        int repeat_length;
        byte data[];
}
