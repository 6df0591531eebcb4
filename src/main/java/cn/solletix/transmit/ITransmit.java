package cn.solletix.transmit;

/**
 * 传输对象标记接口
 */
public interface ITransmit {
}
